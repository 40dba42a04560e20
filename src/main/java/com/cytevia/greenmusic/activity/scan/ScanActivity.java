package com.cytevia.greenmusic.activity.scan;

import android.content.Intent;
import android.os.Bundle;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.activity.BaseActivity;
import com.cytevia.greenmusic.fragment.local.ScanFragment;

public class ScanActivity extends BaseActivity {
    public ScanFragment scanFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492893);
        // After recreation the fragment manager restores the fragment but this field stays null,
        // so new intents are not forwarded and back works normally.
        if (savedInstanceState == null) {
            scanFragment = new ScanFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, scanFragment)
                    .commit();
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
        // Back is swallowed while canBack returns false.
        if (scanFragment.canBack()) {
            super.onBackPressed();
        }
    }
}
