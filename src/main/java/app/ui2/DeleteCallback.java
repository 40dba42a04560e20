package app.ui2;

/**
 * Told after the delete dialog: true when the file was deleted too, false when the song was only
 * marked deleted.
 */
public interface DeleteCallback {
    void onDeleted(boolean deleteFile);
}
