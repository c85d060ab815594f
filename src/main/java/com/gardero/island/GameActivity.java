/*
 * Hosts one CodeGameFragment in the window's content root and hands it the activity results and
 * back-key presses. The fragment is looked up by its container id on every call, so no field can
 * go stale when the activity is recreated.
 */
package com.gardero.island;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.gardero.island.manager.helper.Checkable;

/**
 * 启动页：承载 CodeGameFragment，并把登录结果和返回键交给它
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the FragmentManager has already restored the fragment, so adding one again
        // here would put a second fragment in the same container.
        if (getFragment() == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new CodeGameFragment()).commit();
        }
    }

    private Fragment getFragment() {
        return getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ login answers arrive here (LoginTest feeds them in through receiveResult) and must
        // reach the fragment, which is the one that started the flow.
        getFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragment();
        // When the fragment is Checkable and returns true it has consumed the key, and the
        // activity stays open.
        if (fragment instanceof Checkable && ((Checkable) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
