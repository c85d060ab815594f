/*
 * Checks AppManager's rules directly: numeric version comparison, validation of a Gson-parsed
 * server answer, whether saved local versions still need an update, and whether the bundled zip
 * must be unpacked.
 */
package com.gardero.island;

import com.gardero.island.bean.ApkVersion;
import com.gardero.island.bean.ServerApkVersion;
import com.gardero.island.manager.AppManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the start and the updates rest on. */
@RunWith(RobolectricTestRunner.class)
public class VersionRulesTest extends GameTestSupport {

    private static ServerApkVersion answer(String json) {
        return new Gson().fromJson(json, ServerApkVersion.class);
    }

    private static final String APK = "{\"type\":0,\"ver_name\":\"1.0.0\",\"url\":\"u/a.apk\",\"md5\":\"m\",\"size\":1}";
    /**
     * ZIP is APK with type 1 and a .zip url, so the two share version 1.0.0, md5 "m" and size 1.
     */
    private static final String ZIP = APK.replace("\"type\":0", "\"type\":1").replace("a.apk", "g.zip");

    @Test
    public void versionsCompareByNumberAndIgnoreTrailingZeros() {
        assertEquals(1, AppManager.compareVersions("1.0.10", "1.0.9"));
        assertEquals(-1, AppManager.compareVersions("0.9", "1.0"));
        assertEquals(0, AppManager.compareVersions("1.0", "1.0.0"));
        assertEquals(1, AppManager.compareVersions("1.0.0.1", "1.0"));
    }

    @Test
    public void serverAnswerNeedsCode100AndCompleteApkAndZipEntriesOfKnownTypes() {
        assertFalse(AppManager.isServerVersionValid(null));
        // Each rejected answer breaks one rule: a wrong code, no entries, an empty md5, an extra
        // entry of unknown type 2, or a missing zip or apk entry.
        assertFalse(AppManager.isServerVersionValid(answer("{\"code\":101,\"result\":[" + APK + "," + ZIP + "]}")));
        assertFalse(AppManager.isServerVersionValid(answer("{\"code\":100,\"result\":[]}")));
        assertFalse(AppManager.isServerVersionValid(answer("{\"code\":100,\"result\":[" + APK.replace("\"m\"", "\"\"") + "," + ZIP + "]}")));
        assertFalse(AppManager.isServerVersionValid(answer("{\"code\":100,\"result\":[" + APK + "," + ZIP + "," + APK.replace("\"type\":0", "\"type\":2") + "]}")));
        assertFalse(AppManager.isServerVersionValid(answer("{\"code\":100,\"result\":[" + APK + "]}")));
        assertFalse(AppManager.isServerVersionValid(answer("{\"code\":100,\"result\":[" + ZIP + "]}")));
        assertTrue(AppManager.isServerVersionValid(answer("{\"code\":100,\"result\":[" + APK + "," + ZIP + "]}")));
    }

    @Test
    public void gameAlreadyAtTheServersVersionNeedsNoUpdate() {
        // The replace changes only the zip's ver_name to 1.0.1, so the answer stays one zip
        // version ahead until both local versions are saved.
        ApkVersion server = AppManager.toApkVersion(answer("{\"code\":100,\"result\":[" + APK + ","
                + ZIP.replace("1.0.0", "1.0.1") + "]}"));
        assertTrue(AppManager.needsUpdate(server));
        AppManager.saveLocalApkVersion(server);
        AppManager.saveLocalZipVersion(server);
        assertFalse(AppManager.needsUpdate(server));
    }

    @Test
    public void bundledZipIsUnpackedWhenMissingOrNewerThanTheUnpackedGame() {
        assertTrue(AppManager.needsAssetsUnzip());
        AppManager.extractAssetsIfNeeded();
        assertFalse(AppManager.needsAssetsUnzip());

        ApkVersion older = new ApkVersion();
        // Recording 0.9.0 as the unpacked version makes the bundled zip count as newer, so it must
        // be unpacked again.
        older.setZipVersionNum("0.9.0");
        AppManager.saveLocalZipVersion(older);
        assertTrue(AppManager.needsAssetsUnzip());
    }
}
