/*
 * Returns the tile's label, read from a string resource through the tile service.
 */
package app.playback;

import com.cytevia.music.service.GreenMusicTileService;

public abstract class TileHelper {
    public static String getTileLabel(GreenMusicTileService tileService) {
        return tileService.getString(2131820636);
    }
}
