/*
 * Works out an artist's local and online image locations once, from the name given to the
 * constructor. The loaded bitmaps are then cached in public fields. getImage chooses which bitmap
 * to show, and reset drops every bitmap but keeps the name and paths.
 */
package com.cytevia.greenmusic.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cytevia.greenmusic.util.ArtistHelper;
import com.cytevia.greenmusic.util.WordsTypeUtil;

/**
 * 存储艺术家信息
 * 1：艺人图片地址
 * 2：艺人图片
 *
 */
public class ArtistInfo {

    /**
     * 艺术家名
     */
    public String name;

    /**
     * 大图的存储地址
     */
    public String bigImagePath;

    /**
     * 小图存储地址
     */
    public String miniImagePath;

    /**
     * 在线地址
     */
    public String onlinePath;

    /**
     * 记录艺术家的小图片
     */
    public Bitmap miniImage;

    /**
     * 艺术家的大图片
     */
    public Bitmap bigImage;

    /**
     * 艺术家的正方形图片
     */
    public Bitmap squareImage;

    /**
     * 艺术家用于 miui 锁屏的图片
     */
    public Bitmap miuiLockScreenImage;

    /**
     * 专辑图片
     */
    public Bitmap albumImage;

    public ArtistInfo(Context context,String name){
        this.name = name;
        // A null or empty name is stored as an empty string.
        if(TextUtils.isEmpty(this.name)){
            this.name = "";
        }

        String simpleArtist = WordsTypeUtil.changeT2S(name);
        bigImagePath = ArtistHelper.getLocalPath(context,simpleArtist);
        // The mini path is the big path plus a suffix, so a big path ending in /abc gives
        // /abc_mini.
        miniImagePath = bigImagePath + "_mini";
        onlinePath = ArtistHelper.getOnlinePath(simpleArtist);
    }

    public Bitmap getImage(){
        // Album art wins over the mini image; the result is null when neither is loaded.
        return albumImage == null ? miniImage : albumImage;
    }

    public void reset(){
        miniImage = null;
        bigImage = null;
        squareImage = null;
        miuiLockScreenImage = null;
        albumImage = null;
    }

}
