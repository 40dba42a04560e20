/*
 * Hosts a ConfirmFragment in the drawer content area and feeds it files delivered by later
 * intents. An intent with a "files" extra replaces the fragment's loadedItems and starts a fresh
 * LoadTask on the fragment. The default back action runs only when there is no fragment or its
 * canSubmit flag is set.
 */
package com.cytevia.music.activity.scan;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import app.listener.BaseThemeActivity;

import com.cytevia.music.R;

import app.playlist.ConfirmFragment;

import app.task.LoadTask;

public class ScanActivity extends BaseThemeActivity {
    public ConfirmFragment scanFragment;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // The fragment is added only on first creation. After recreation the restored fragment
        // is looked up again from the fragment manager.
        if (savedInstanceState == null) {
            scanFragment = new ConfirmFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.drawer_content, scanFragment, null);
            ft.commit();
        } else {
            scanFragment = (ConfirmFragment) getSupportFragmentManager().findFragmentById(R.id.drawer_content);
        }
    }
    
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (scanFragment != null && intent.hasExtra("files")) {
            // ScanCustomFolderActivity puts a serializable ArrayList of File under "files", and
            // that list becomes the fragment's items.
            scanFragment.loadedItems = (ArrayList) intent.getSerializableExtra("files");
            // A new task is made for each intent and stored on the fragment, so the fragment holds
            // only the latest one.
            scanFragment.loadTask = new LoadTask(6, scanFragment);
            scanFragment.loadTask.execute();
        }
    }
    
    @Override
    public final void onBackPressed() {
        // While canSubmit is false, the back press is swallowed and the user stays on this screen.
        if (scanFragment == null || scanFragment.canSubmit) {
            super.onBackPressed();
        }
    }
}
