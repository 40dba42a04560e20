package lyric.view;

/**
 * Receives the colour picked on a HorizontalSquareColorPicker.
 */
public interface ColorChangedListener {
    void onColorChanged(int color);
}
