/*
 * Shows a grid of skins: bundled asset images from the "skin" asset folder, plus user images
 * cached in the app's "skin" cache directory. Position 0 opens ColorActivity and the last position
 * opens the gallery. A picked image goes to CropActivity with an output file in the cache
 * directory, and a successful crop reloads the list. Choosing any other item saves its name under
 * "skin_checked_name" and refreshes the background.
 */
package com.cytevia.music.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import com.yalantis.ucrop.UCrop;
import com.cytevia.music.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.listener.BaseThemeActivity;
import app.listener.MediaListAdapter;
import app.model.ArtistKey;
import app.ui2.AppUtils;
import app.ui2.FileUtils;
import sort.FileComparator;

import listener.NavigationClickListener;

public class SkinActivity extends BaseThemeActivity {

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    public String currentSkin;
    public GridView gridView;
    /**
     * Holds ArtistKey items whose count is 0 for asset skins and 1 for cached files.
     */
    public ArrayList skinItems;
    public MediaListAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.skin_title);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(6, this));
        gridView = (GridView) findViewById(R.id.skin_grid);
        gridView.setNumColumns(getResources().getInteger(R.integer.skin_grid_columns));

        skinItems = new ArrayList();
        // Compared with item.name in selectSkin to decide whether a tap changes the skin.
        currentSkin = AppUtils.getCurrentSkin(this);
        adapter = new MediaListAdapter(0, this);
        gridView.setAdapter(adapter);

        loadSkins();
    }

    /**
     * Rebuilds skinItems from scratch each time, then tells the adapter to redraw.
     */
    public final void loadSkins() {
        skinItems.clear();
        try {
            String[] skins = getResources().getAssets().list("skin");
            int length = skins.length;
            for (int i = 0; i < length; i++) {
                String name = skins[i];
                ArtistKey item = new ArtistKey();
                item.name = name;
                // Asset keys are relative paths inside the assets folder, while cached items use
                // full file paths.
                item.key = "skin/" + name;
                item.count = 0;
                skinItems.add(item);
            }
            final String skinDir = FileUtils.getCacheFilePath(this, "skin");
            File cacheDir = new File(skinDir);
            File[] files = cacheDir.listFiles();
            if (files != null) {
                // Files are sorted with FileComparator(1) before they are inserted, so their grid
                // order follows that comparator.
                Arrays.sort(files, new FileComparator(1));
                length = files.length;
                for (int i = 0; i < length; i++) {
                    File file = files[i];
                    ArtistKey item = new ArtistKey();
                    item.name = file.getName();
                    item.key = file.getPath();
                    item.count = 1;
                    // Each file goes just before the current last item, so the last asset stays
                    // last. Example: assets [A, B, C] and files [f1, f2] give [A, B, f1, C] and
                    // then [A, B, f1, f2, C].
                    skinItems.add(skinItems.size() - 1, item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    static final int REQUEST_IMAGE_SELECT = 4373;
    static final int REQUEST_COLOR_SELECT = 4374;

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count comes from a resource, so it is read again after a configuration
        // change.
        gridView.setNumColumns(getResources().getInteger(R.integer.skin_grid_columns));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored, so a cancelled crop or color pick leaves the grid as it was.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_IMAGE_SELECT: {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    final String cacheDir = FileUtils.getCacheFilePath(this, "skin");
                    FileUtils.createDirectory(cacheDir);
                    // The file is named after the current time in milliseconds, giving each crop
                    // its own file.
                    Uri destUri = Uri.fromFile(new File(cacheDir, System.currentTimeMillis() + ".jpg"));
                    startActivityForResult(new Intent(this, CropActivity.class).putExtra(UCrop.EXTRA_INPUT_URI, uri)
                            .putExtra(UCrop.EXTRA_OUTPUT_URI, destUri), UCrop.REQUEST_CROP);
                } else {
                    AppUtils.showToast(this, getString(R.string.select_wrong_image));
                }
                break;
            }

            case UCrop.REQUEST_CROP: {
                // Reloading picks up the file CropActivity wrote into the cache directory.
                loadSkins();
                break;
            }

            case REQUEST_COLOR_SELECT: {
                // An empty name matches no skin item, so no image skin appears selected after a
                // color is chosen.
                this.currentSkin = "";
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public final void selectSkin(ArtistKey item, int position) {
        if (position == 0) {
            Intent intent = new Intent(this, ColorActivity.class);
            startActivityForResult(intent, REQUEST_COLOR_SELECT);
            return;
        }
        // The last adapter position is the gallery entry; without an app that handles image
        // picking, a toast is shown instead.
        if (position == adapter.getCount() - 1) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, REQUEST_IMAGE_SELECT);
            } else {
                AppUtils.showToast(this, "你的手机没有安装图库软件，请安装一个图库软件再试");
            }
            return;
        }
        // Tapping the skin that is already current does nothing.
        if (!this.currentSkin.equals(item.name)) {
            this.currentSkin = item.name;
            AppUtils.putString(this, "skin_checked_name", this.currentSkin);
            AppUtils.refreshBackground(this, true);
            adapter.notifyDataSetChanged();
        }
    }
}
