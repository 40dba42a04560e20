package com.cytevia.greenmusic.model;

import java.util.List;

/**
 * 播放历史记录
 */
public class PlayHistory {

    /**
     * 上次播放时的音乐列表
     */
    public List<Music> musics;

    /**
     * 当前播放的歌曲
     */
    public Music curMusic;
}
