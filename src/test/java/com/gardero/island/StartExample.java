/*
 * Captures one frame of the started game: the decor view is drawn into a bitmap of its own size
 * and saved as a PNG, then the web view's last URL is printed.
 */
package com.gardero.island;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start: launches the app as its launcher does, runs it through start-up, saves what the
 * screen shows to target/start.png and prints the page the web view loaded. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class StartExample extends GameTestSupport {

    @Test
    public void start() throws Exception {
        GameActivity activity = startGame().get();
        View screen = activity.getWindow().getDecorView();
        // The qualifiers give a 640 by 360 dp landscape screen at one pixel per dp, which sets the
        // decor view's size and so the bitmap's.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
        System.out.println("web view loaded: " + lastUrl(activity));
    }
}
