/*
 * Hosts a single `ScanFragment` in the content container. New intents are passed on to it, and the
 * fragment's `canBack()` decides whether a back press may close the activity.
 */
package com.cytevia.greenmusic.activity.scan;

import android.content.Intent;
import android.os.Bundle;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.activity.BaseActivity;
import com.cytevia.greenmusic.fragment.local.ScanFragment;

public class ScanActivity extends BaseActivity {
    /**
     * Null only if the fragment manager finds no fragment after recreation; both callbacks below
     * check for that.
     */
    public ScanFragment scanFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492893);
        // After recreation the fragment manager restores the fragment, so this field is
        // re-fetched from it and new intents and back presses keep reaching the fragment.
        if (savedInstanceState == null) {
            scanFragment = new ScanFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, scanFragment)
                    .commit();
        } else {
            scanFragment = (ScanFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (scanFragment != null) {
            scanFragment.onNewIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (scanFragment == null) {
            super.onBackPressed();
            return;
        }
        // When `canBack()` returns false the press is consumed here, leaving the fragment to
        // handle it.
        if (scanFragment.canBack()) {
            super.onBackPressed();
        }
    }
}
