/*
 * Click handler for a song's heart in a SongListFragment. A flag of 0 becomes 1 and any other
 * value becomes 0. The changed song is saved through MusicRepository and swapped into the queue.
 * It is then passed to the menu listener's target list. Finally the adapter is refreshed and other
 * screens are notified under the fragment's log tag.
 */
package app.playlist;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cytevia.music.R;

import app.menu.ToolbarMenuListener;
import app.model.Music;
import app.music.MusicRepository;
import app.ui2.AppUtils;

/**
 * 心形收藏切换：翻转歌曲的收藏状态并写入仓库、同步播放队列，
 * 收藏时播放心形动画，最后刷新列表与歌曲数目。
 */
public final class FavouriteClickListener implements View.OnClickListener {
    public final SongListFragment owner;
    public final Music song;

    public FavouriteClickListener(SongListFragment owner, Music song) {
        this.owner = owner;
        this.song = song;
    }

    @Override
    public final void onClick(View view) {
        Music source = song;
        // The clone is taken before the flag flips, so updated holds the old state and source
        // holds the new one. replaceSong receives them in that order.
        Music updated = source.clone();
        // favourite=1 为已收藏。
        int songFlag = source.favourite;
        SongListFragment target = owner;
        if (songFlag == 0) {
            source.favourite = 1;
            ImageView cover = target.headerImage;
            if (cover != null) {
                cover.setVisibility(View.VISIBLE);
                // The heart animation is loaded on first use and cached on the fragment for later
                // clicks.
                if (target.fadeAnimation == null) {
                    target.fadeAnimation = AnimationUtils.loadAnimation(target.getActivity(), R.anim.heart_like);
                }
                target.headerImage.startAnimation(target.fadeAnimation);
            }
            AppUtils.showToast(target.getContext(), target.getString(R.string.add_favourite_message));
        } else {
            source.favourite = 0;
            AppUtils.showToast(target.getContext(), target.getString(R.string.cancel_favourite_message));
        }
        MusicRepository.getInstance().updateMusic(target.getContext(), source);
        target.queueManager.replaceSong(updated, source);
        // When the listener is set, its target list gets onSongRemoved and a recomputed footer
        // count. A null songs list counts as 0.
        ToolbarMenuListener listener = target.menuListener;
        if (listener != null) {
            SongListFragment listOwner = (SongListFragment) listener.target;
            listOwner.onSongRemoved(source);
            listOwner.countFooter.setCount(R.plurals.songs_count,
                    listOwner.songs != null ? listOwner.songs.size() : 0);
        }
        target.adapter.notifyDataSetChanged();
        target.notifyChanged(target.logTag);
    }
}
