package com.cytevia.greenmusic.util;

import android.content.Context;
import android.text.TextUtils;

import com.cytevia.greenmusic.model.Folder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The folders the user switched off for scanning, stored in the settings as a JSON array of
 * {"path": folder path, "unscan": flag}.
 */
public abstract class CustomFolderHelper {

    /**
     * The stored folders keyed by their path; empty when nothing is stored.
     */
    public static HashMap<String, Folder> getCustomFolder(Context context) {
        HashMap<String, Folder> folders = new HashMap<>();
        String json = SettingPreferences.getCustomFolders(context);
        if (TextUtils.isEmpty(json)) {
            return folders;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Folder folder = new Folder();
                folder.folderPath = obj.getString("path");
                folder.folder = folder.folderPath.substring(folder.folderPath.lastIndexOf("/") + 1);
                folder.unscan = obj.optBoolean("unscan");
                folders.put(folder.folderPath, folder);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return folders;
    }

    /**
     * Stores every given folder with its scan flag, replacing what was stored.
     */
    public static void setCustomFolder(Context context, Folder[] folders) {
        JSONArray array = new JSONArray();
        try {
            for (Folder folder : folders) {
                JSONObject obj = new JSONObject();
                obj.put("path", folder.folderPath);
                obj.put("unscan", folder.unscan);
                array.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SettingPreferences.setCustomFolders(context, array.toString());
    }
}
