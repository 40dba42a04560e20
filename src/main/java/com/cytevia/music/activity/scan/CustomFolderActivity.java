/*
 * Builds a screen with a titled toolbar and a folder list view, then starts a LoadTask handed this
 * activity.
 */
package com.cytevia.music.activity.scan;

import listener.NavigationClickListener;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.listener.BaseThemeActivity;

import com.cytevia.music.R;

import app.task.LoadTask;

public class CustomFolderActivity extends BaseThemeActivity {
    public static final int DEFAULT_MODE = 0;
    
    public ListView folderListView;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_folder);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.custom_folder));
        toolbar.setNavigationOnClickListener(new NavigationClickListener(7, this));
        folderListView = (ListView) findViewById(R.id.custom_folder_list_view);
        // folderListView is assigned on the line above, before the task is created and started.
        new LoadTask(0, this).execute();
    }
}
