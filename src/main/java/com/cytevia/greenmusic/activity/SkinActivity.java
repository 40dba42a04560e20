/*
 * Shows a grid of skins built from the bundled "skin" assets (type 0) and from image files in the
 * app's own skin directory (type 1). It also lets the user pick one, persist it, or delete a
 * custom one. The list `skins` and the checked name `curSkinName` are shared by the loading code,
 * the click handlers and the adapter, which redraws from them on each `notifyDataSetChanged`. The
 * first tile opens `ColorActivity`. The last tile starts an image pick, then a UCrop crop shown in
 * `CropActivity`, whose result reloads the list so the new file appears.
 */
package com.cytevia.greenmusic.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.yalantis.ucrop.UCrop;
import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.model.Skin;
import com.cytevia.greenmusic.util.ArtistHelper;
import com.cytevia.greenmusic.util.FileUtil;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.greenmusic.util.Toasts;
import com.cytevia.greenmusic.view.AsyncImageView;
import com.cytevia.greenmusic.view.ColorAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SkinActivity extends BaseActivity {
    /**
     * Untyped list of `Skin` objects in display order; `applySkin` treats index 0 as the
     * solid-colour entry and the last index as the add-image entry, so that order must be kept
     * when items are added.
     */
    public List skins;        //皮肤集合
    public SkinAdapter skinAdapter;
    public GridView mGridView;
    /**
     * Name of the checked skin, read from preferences and compared with `Skin.name` in the
     * adapter; it is set to "" after a colour is chosen, and any value without a "." makes the
     * adapter check the first tile.
     */
    public String curSkinName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492900);
        // `initView` must run first because `initData` sets the adapter on `mGridView`, which
        // `initView` looks up.
        initView();
        initData();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(2131820869);
        toolbar.setNavigationOnClickListener(v -> finish());
        mGridView = findViewById(R.id.grid_view);
        mGridView.setNumColumns(getResources().getInteger(2131361858));
    }

    private void initData() {
        skins = new ArrayList<>();
        curSkinName = SettingPreferences.getSkinCheckedName(this);
        skinAdapter = new SkinAdapter();
        mGridView.setAdapter(skinAdapter);
        loadSkin();
    }

    public final void loadSkin() {
        // Cleared first so that reloading after a crop does not list every skin twice.
        skins.clear();
        try {
            // app中默认皮肤
            String[] defaultSkins = getResources().getAssets().list("skin");
            for (String name : defaultSkins) {
                Skin skin = new Skin();
                skin.name = name;
                skin.path = "skin/" + name;
                skin.type = 0;
                skins.add(skin);
            }
            // 自定义皮肤
            File skinDir = new File(FileUtil.getPath(this, "skin"));
            File[] files = skinDir.listFiles();
            if (files != null) {
                // Custom files are ordered by the part of the name before the first "."; a name
                // with no "." makes `substring` throw, which the catch below absorbs, so no custom
                // skins are added in that case.
                Arrays.sort(files, (o1, o2) -> {
                    String name1 = o1.getName().substring(0, o1.getName().indexOf("."));
                    String name2 = o2.getName().substring(0, o2.getName().indexOf("."));
                    return name1.compareTo(name2);
                });
                for (File file : files) {
                    Skin item = new Skin();
                    item.name = file.getName();
                    item.path = file.getPath();
                    item.type = 1;
                    // Each custom skin is inserted before the current last element, so custom
                    // skins keep their sorted order and the last asset entry stays last; with
                    // assets [a,b,c] and files [x,y]: x goes to index 2 giving [a,b,x,c], then y
                    // to index 3 giving [a,b,x,y,c]. With no assets, `size()-1` is -1 and the
                    // insert throws.
                    skins.add(skins.size() - 1, item);
                }
            }
        } catch (Exception e) {
            // Any failure only stops loading; the adapter is still notified below and shows
            // whatever was added before the exception.
            e.printStackTrace();
        }
        skinAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count is read again so it follows the resources of the new configuration.
        mGridView.setNumColumns(getResources().getInteger(2131361858));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, crops and colour choices are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Result of the picker started in `choose()`. The picked URI is cropped into
                // `FileUtil.getCustomImageUri`, and `setClass` routes UCrop's intent to
                // `CropActivity`.
                case 4373:
                    if (data != null && data.getData() != null) {
                        Uri sourceUri = data.getData();

                        startActivityForResult(UCrop.of(sourceUri, FileUtil.getCustomImageUri(this))
                                .getIntent(this).setClass(this, CropActivity.class), UCrop.REQUEST_CROP);
                    } else {
                        Toasts.show(this, getString(2131820868));
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    // The crop has written a new file into the skin directory, so the list is
                    // rebuilt from disk.
                    loadSkin();
                    break;
                case 4374:
                    // Result of `ColorActivity` from `applySkin`. The empty name matches no skin
                    // and contains no ".", so the adapter shows the first tile as checked.
                    curSkinName = "";
                    skinAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    public void choose() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Checking for a handler first avoids the exception `startActivityForResult` throws when
        // no app can take the intent; the user gets a toast instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 4373);
        } else {
            Toasts.show(this, "你的手机没有安装图库软件，请安装一个图库软件再试");
        }
    }

    public final void applySkin(Skin skin, int position) {
        // The first and last positions open other screens rather than applying a skin. Choosing
        // the skin that is already current does nothing, so preferences are not rewritten
        // needlessly.
        if (position == 0) {
            //纯色
            Intent intent = new Intent(this, ColorActivity.class);
            startActivityForResult(intent, 4374);
        } else if (position == skinAdapter.getCount() - 1) {
            //自定义图片
            choose();
        } else {
            //设置皮肤
            if (!curSkinName.equals(skin.name)) {
                curSkinName = skin.name;
                SettingPreferences.setSkinCheckedName(this, curSkinName);
                ArtistHelper.backgroundImageChanged(this, true);
                skinAdapter.notifyDataSetChanged();
            }
        }
    }

    public final void deleteCustomSkin(Skin item, boolean isNeedResetSkin) {
        // Nothing is deleted until the user confirms. If the deleted skin was the current one, the
        // entry at index 1 is applied: with [colour, a, add] left, index 1 is "a" and becomes
        // current. With only [colour, add] left, index 1 is also the last index, so `applySkin`
        // opens the image picker instead.
        new ColorAlertDialog.Builder(this)
                .setTitle(2131820663)
                .setPositiveButton(2131820609, (dialog, which) -> {
                    FileUtil.deleteFile(item.path);
                    skins.remove(item);
                    skinAdapter.notifyDataSetChanged();
                    if (isNeedResetSkin) {
                        applySkin((Skin) skins.get(1), 1);
                    }
                })
                .setNegativeButton(2131820594, null)
                .show();
    }

    /**
     * Holds the two child views of a grid cell so recycled cells skip `findViewById`.
     */
    public static class ViewHolder {
        public AsyncImageView skin;
        public ImageView checked;
    }

    public class SkinAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return skins.size();
        }

        @Override
        public Skin getItem(int position) {
            return (Skin) skins.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(2131493037, null);
                holder.skin = view.findViewById(R.id.skin);
                holder.checked = view.findViewById(R.id.checked);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Skin item = getItem(position);
            // When `curSkinName` has no ".", such as the "" set after picking a colour, the first
            // tile shows the check instead of a name match.
            if (item.name.equals(curSkinName) || (!curSkinName.contains(".") && position == 0)) {
                holder.checked.setVisibility(View.VISIBLE);
            } else {
                holder.checked.setVisibility(View.GONE);
            }
            // Asset skins keep a path relative to the assets folder while custom skins keep a file
            // path, so each needs its own URL form for `AsyncImageView`.
            String path = item.type == 0 ? AsyncImageView.getAssetsUrl(item.path) :
                    AsyncImageView.getFileUrl(item.path);
            holder.skin.displayImage(path, AsyncImageView.getSkinOptions(), null);
            if (item.type == 1) {
                view.setOnLongClickListener(v -> {
                    deleteCustomSkin(item, item.name.equals(curSkinName));
                    return true;
                });
            } else {
                // Cleared explicitly so a recycled cell that last showed a custom skin cannot
                // offer deletion of an asset skin.
                view.setOnLongClickListener(null);
            }
            // The listener captures this binding's item and position; the next rebind replaces it.
            view.setOnClickListener(v -> applySkin(item, position));
            return view;
        }
    }
}
