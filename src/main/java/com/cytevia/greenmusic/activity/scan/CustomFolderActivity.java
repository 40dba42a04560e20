/*
 * Builds a list of music folders: the media-library query runs on a background thread, and the
 * folders from `CustomFolderHelper` are merged into its map on the main thread. The map's values
 * are then handed to `CustomFolderAdapter`. A custom folder under the same key as a queried one
 * replaces it.
 */
package com.cytevia.greenmusic.activity.scan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.activity.BaseActivity;
import com.cytevia.greenmusic.adapter.CustomFolderAdapter;
import com.cytevia.greenmusic.db.MusicManager;
import com.cytevia.greenmusic.model.Folder;
import com.cytevia.greenmusic.util.CustomFolderHelper;

import java.util.Collection;
import java.util.HashMap;

public class CustomFolderActivity extends BaseActivity {
    public ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492898);
        initView();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(2131820859));
        toolbar.setNavigationOnClickListener(v -> finish());

        mListView = findViewById(2131296838);
        // Started only after `mListView` is assigned, since `onPostExecute` sets its adapter.
        new LoaderMusicTask().execute();
    }

    /*
     * 从媒体库中查询音频文件并按文件夹分类
     */
    public class LoaderMusicTask extends AsyncTask<Void, Integer, HashMap> {

        @Override
        public HashMap doInBackground(Void... params) {
            return MusicManager.getInstance().queryFolder(CustomFolderActivity.this);
        }

        @Override
        public void onPostExecute(HashMap hashMap) {
            super.onPostExecute(hashMap);
            // A null query result leaves the list without an adapter.
            if (hashMap != null) {
                //合并自定义文件夹
                hashMap.putAll(CustomFolderHelper.getCustomFolder(CustomFolderActivity.this));

                Collection<Folder> folders = hashMap.values();
                // Folders appear in the map's iteration order; nothing here sorts them.
                Folder[] folderArrays = folders.toArray(new Folder[folders.size()]);
                CustomFolderAdapter adapter = new CustomFolderAdapter(CustomFolderActivity.this, folderArrays);
                mListView.setAdapter(adapter);
            }
        }
    }
}
