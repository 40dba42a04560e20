/*
 * Feeds a ListView with rows from one of five host screens, reading the host's list fields
 * directly on every call instead of holding its own copy. getCount, getItem and getView all switch
 * on the same kind value and cast source the same way, so a change to the host's list reaches the
 * screen only after notifyDataSetChanged. getView inflates a row layout once, caches its child
 * views in a holder stored as the view tag, and rebinds text on every call, plus images and
 * listeners for some kinds. For kind 4, notifyDataSetChanged also pushes the playlist total to the
 * fragment's adapter.
 */
package app.listener;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.AlbumCountEntry;
import app.model.ArtistKey;
import app.model.Playlist;
import app.model.SearchResult;
import app.model.SongCountEntry;
import app.playlist.AlbumListFragment;
import app.playlist.ArtistListFragment;
import app.playlist.FolderFragment;
import app.playlist.ItemViewHolder;
import app.playlist.PairViewHolder;
import app.playlist.PlaylistFragment;
import app.playlist.PlaylistMenuListener;
import app.playlist.SongViewHolder;
import app.playlist.TextPairHolder;
import app.widget.MenuClickListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;

import com.cytevia.music.R;
import com.cytevia.music.activity.SkinActivity;
import com.cytevia.music.view.AsyncImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import androidx.appcompat.widget.PopupMenu;

/**
 * One adapter serves five lists. The kind picks the source type: 0 SkinActivity, 1
 * AlbumListFragment, 2 ArtistListFragment, 3 FolderFragment, and any other value
 * PlaylistFragment. A source of another type fails with ClassCastException on first use.
 */
public final class MediaListAdapter extends BaseAdapter {
    /**
     * Set once at construction. Every switch below reads it, so one adapter never mixes row types.
     */
    public final int kind;

    /**
     * Cast to the type that kind selects on every access. The host's lists are read live, not
     * copied.
     */
    public final Object source;

    /**
     * Unlike the playlist constructor, this one does not call notifyDataSetChanged, so no count
     * update runs at construction, even for kind 4.
     */
    public MediaListAdapter(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final int getCount() {
        // Sizes come straight from the host. A null list or array throws NullPointerException, and
        // an empty one gives zero rows.
        switch (this.kind) {
            case 0:
                return ((SkinActivity) this.source).skinItems.size();
            case 1:
                return ((AlbumListFragment) this.source).visibleItems.size();
            case 2:
                return ((ArtistListFragment) this.source).shownArtists.size();
            case 3:
                // Folders are held in an array, so length stands in for size().
                return ((FolderFragment) this.source).shownFolders.length;
            default:
                return ((PlaylistFragment) this.source).playlists.size();
        }
    }

    @Override
    public final Object getItem(int i) {
        // The index is not range-checked here, so an out-of-range i throws from the list get or
        // the array access. The casts only check the element type.
        switch (this.kind) {
            case 0:
                return (ArtistKey) ((SkinActivity) this.source).skinItems.get(i);
            case 1:
                return (SongCountEntry) ((AlbumListFragment) this.source).visibleItems.get(i);
            case 2:
                return (AlbumCountEntry) ((ArtistListFragment) this.source).shownArtists.get(i);
            case 3:
                return ((FolderFragment) this.source).shownFolders[i];
            default:
                return (Playlist) ((PlaylistFragment) this.source).playlists.get(i);
        }
    }

    @Override
    public final long getItemId(int i) {
        // Every kind returns the position itself, so an id follows its slot rather than its item
        // and changes when the list is reordered.
        switch (this.kind) {
            case 0:
                return (long) i;
            case 1:
                return (long) i;
            case 2:
                return (long) i;
            case 3:
                return (long) i;
            default:
                return (long) i;
        }
    }

    @Override
    public final View getView(final int i, View view, ViewGroup viewGroup) {
        View itemView;
        final Object obj = this.source;
        // tag, textView, resources and count are shared by all branches. tag holds the row's
        // cached child views.
        Object tag;
        TextView textView;
        Resources resources;
        int count;
        switch (this.kind) {
            case 0:
                // A recycled view comes from this adapter, which has one kind and one row layout,
                // so its tag is the holder type that this branch created.
                if (view == null) {
                    tag = new MediaViewHolder();
                    itemView = ((SkinActivity) obj).getLayoutInflater().inflate(R.layout.item_skin, null);
                    ((MediaViewHolder) tag).cover = (AsyncImageView) itemView.findViewById(R.id.item_skin_cover);
                    ((MediaViewHolder) tag).badge = (ImageView) itemView.findViewById(R.id.item_skin_select_mask);
                    itemView.setTag(tag);
                } else {
                    tag = view.getTag();
                    itemView = view;
                }
                final ArtistKey artistKey = (ArtistKey) ((SkinActivity) obj).skinItems.get(i);
                // Hidden unless this row's name equals the current skin, or the current skin name
                // has no dot and this is row 0. Example: with a current name lacking a dot, row 0
                // shows the badge even if its own name differs, and row 3 shows it only when its
                // name matches.
                if (!artistKey.name.equals(((SkinActivity) obj).currentSkin) && (((SkinActivity) obj).currentSkin.contains(".") || i != 0)) {
                    ((MediaViewHolder) tag).badge.setVisibility(8);
                } else {
                    ((MediaViewHolder) tag).badge.setVisibility(0);
                }
                // A count of 0 loads the key from bundled assets. Any other count loads it as a
                // file path.
                String skinFullUrl = artistKey.count == 0 ? Scheme.ASSETS.wrap(artistKey.key) : Scheme.FILE.wrap(artistKey.key);
                AsyncImageView asyncImageView = ((MediaViewHolder) tag).cover;
                DisplayImageOptions skinOptions = AsyncImageView.getSkinOptions();
                ImageLoader imageLoader = ImageLoader.getInstance();
                ImageViewAware imageViewAware = new ImageViewAware(asyncImageView);
                // Loading requires a configured ImageLoader; without one, every skin row bind
                // throws. Skin-specific options replace the configured defaults only when present.
                // With an empty URL, the view's pending load is cancelled and its drawable cleared.
                imageLoader.displayImage(skinFullUrl, imageViewAware, skinOptions);
                // Only count 1 gets a long-click action. Count 0 and every other value get none.
                if (artistKey.count == 1) {
                    itemView.setOnLongClickListener(new SkinLongClickListener(this, artistKey));
                } else {
                    // A recycled row may still hold the listener of another skin
                    itemView.setOnLongClickListener(null);
                }
                // Replaced on each bind so that the listener carries this row's skin and its
                // current position.
                itemView.setOnClickListener(new ToggleClickListener(this, artistKey, i));
                return itemView;
            case 1:
                if (view == null) {
                    tag = new PairViewHolder();
                    itemView = View.inflate(((AlbumListFragment) obj).getContext(), R.layout.item_pair_layout, null);
                    ((PairViewHolder) tag).titleView = (TextView) itemView.findViewById(R.id.item_pair_title);
                    ((PairViewHolder) tag).subtitleView = (TextView) itemView.findViewById(R.id.item_pair_subtitle);
                    itemView.setTag(tag);
                } else {
                    tag = view.getTag();
                    itemView = view;
                }
                SongCountEntry songCountEntry = (SongCountEntry) ((AlbumListFragment) obj).visibleItems.get(i);
                ((PairViewHolder) tag).titleView.setText(songCountEntry.name);
                textView = ((PairViewHolder) tag).subtitleView;
                resources = ((AlbumListFragment) obj).getResources();
                count = songCountEntry.count;
                // The count selects the quantity form for the current locale and is also inserted
                // as the displayed number.
                textView.setText(resources.getQuantityString(R.plurals.songs_count, count, new Object[]{Integer.valueOf(count)}));
                return itemView;
            case 2:
                if (view == null) {
                    tag = new TextPairHolder();
                    itemView = View.inflate(((ArtistListFragment) obj).getContext(), R.layout.item_text_pair_layout, null);
                    ((TextPairHolder) tag).titleView = (TextView) itemView.findViewById(R.id.item_text_pair_title);
                    ((TextPairHolder) tag).subtitleView = (TextView) itemView.findViewById(R.id.item_text_pair_subtitle);
                    itemView.setTag(tag);
                } else {
                    tag = view.getTag();
                    itemView = view;
                }
                AlbumCountEntry albumCountEntry = (AlbumCountEntry) ((ArtistListFragment) obj).shownArtists.get(i);
                ((TextPairHolder) tag).titleView.setText(albumCountEntry.name);
                textView = ((TextPairHolder) tag).subtitleView;
                resources = ((ArtistListFragment) obj).getResources();
                count = albumCountEntry.count;
                // Uses the same plural resource as the album rows, filled from this entry's count.
                textView.setText(resources.getQuantityString(R.plurals.songs_count, count, new Object[]{Integer.valueOf(count)}));
                return itemView;
            case 3:
                if (view == null) {
                    tag = new SongViewHolder();
                    itemView = View.inflate(((FolderFragment) obj).getContext(), R.layout.item_folder_info, null);
                    ((SongViewHolder) tag).titleView = (TextView) itemView.findViewById(R.id.item_folder_name);
                    ((SongViewHolder) tag).albumView = (TextView) itemView.findViewById(R.id.item_folder_count);
                    ((SongViewHolder) tag).artistView = (TextView) itemView.findViewById(R.id.item_folder_path);
                    itemView.setTag(tag);
                } else {
                    tag = view.getTag();
                    itemView = view;
                }
                // keyword fills the name view, position fills the count view and label fills the
                // path view.
                SearchResult searchResult = ((FolderFragment) obj).shownFolders[i];
                ((SongViewHolder) tag).titleView.setText(searchResult.keyword);
                textView = ((SongViewHolder) tag).albumView;
                resources = ((FolderFragment) obj).getResources();
                // position is passed as the plural quantity and has no link to the row index i.
                count = searchResult.position;
                textView.setText(resources.getQuantityString(R.plurals.songs_count, count, new Object[]{Integer.valueOf(count)}));
                ((SongViewHolder) tag).artistView.setText(searchResult.label);
                return itemView;
            default:
                if (view == null) {
                    tag = new ItemViewHolder();
                    itemView = View.inflate(((PlaylistFragment) obj).getContext(), R.layout.item_playlist, null);
                    ((ItemViewHolder) tag).title = (TextView) itemView.findViewById(R.id.item_playlist_name);
                    ((ItemViewHolder) tag).artist = (TextView) itemView.findViewById(R.id.item_playlist_count);
                    ((ItemViewHolder) tag).icon = (ImageView) itemView.findViewById(R.id.item_playlist_icon);
                    itemView.setTag(tag);
                } else {
                    tag = view.getTag();
                    itemView = view;
                }
                final Playlist playlist = (Playlist) ((PlaylistFragment) obj).playlists.get(i);
                ((ItemViewHolder) tag).title.setText(playlist.name);
                textView = ((ItemViewHolder) tag).artist;
                resources = ((PlaylistFragment) obj).getResources();
                count = playlist.size;
                textView.setText(resources.getQuantityString(R.plurals.songs_count, count, new Object[]{Integer.valueOf(count)}));
                // A new popup is built and its menu inflated on every bind, anchored to the row's
                // icon so that it opens beside it.
                PopupMenu menuHelper = new PopupMenu(((PlaylistFragment) obj).getContext(), ((ItemViewHolder) tag).icon);
                ((PlaylistFragment) obj).getActivity().getMenuInflater().inflate(R.menu.menu_playlist_opt, menuHelper.getMenu());
                // Binding the playlist on each call keeps menu actions tied to the row just drawn,
                // even after the view is recycled.
                menuHelper.setOnMenuItemClickListener(new PlaylistMenuListener(this, playlist));
                ((ItemViewHolder) tag).icon.setOnClickListener(new MenuClickListener(menuHelper, 1));
                return itemView;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        switch (this.kind) {
            // Only kind 4 pushes the playlist total to the fragment's adapter, and it does so
            // after the base class notifies observers. Other kinds just notify, including kinds
            // above 4 that also read playlists.
            case 4:
                super.notifyDataSetChanged();
                ((PlaylistFragment) this.source).adapter.setCount(R.plurals.playlist_count, ((PlaylistFragment) this.source).playlists.size());
                return;
            default:
                super.notifyDataSetChanged();
                return;
        }
    }

    /**
     * Sets kind 4 and calls notifyDataSetChanged at once, so the fragment's adapter field and
     * playlists list must already be non-null when this runs.
     */
    public MediaListAdapter(PlaylistFragment playlistFragment) {
        this.kind = 4;
        this.source = playlistFragment;
        notifyDataSetChanged();
    }
}
