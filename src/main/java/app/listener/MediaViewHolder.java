/*
 * Caches a skin row's cover image and selection badge between list binds.
 */
package app.listener;

import android.widget.ImageView;

import com.cytevia.music.view.AsyncImageView;

public final class MediaViewHolder {

    public AsyncImageView cover;

    public ImageView badge;
}
