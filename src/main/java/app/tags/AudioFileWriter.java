/*
 * Guards tag writes and updates on an AudioFile: both entry points reject files of 100 bytes or
 * fewer with CannotWriteException, otherwise delegating to the subclass's writeFile or updateFile.
 * The RandomAccessFile-based legacy methods always throw UnsupportedOperationException.
 */
package app.tags;

import errors.CannotWriteException;
import media.AudioFile;
import tag.Tag;
import tag.TagOptions;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.MessageFormat;

public abstract class AudioFileWriter extends ResultCallable {
    public abstract void updateFile(Tag tag, File file) throws CannotWriteException;

    public abstract void writeFile(File file) throws CannotWriteException;

    @Override
    public final void write(AudioFile audioFile) throws CannotWriteException {
        File file = audioFile.file;
        TagOptions.getInstance();
        // Exactly 100 bytes is rejected and 101 passes; File.length returns 0 for a missing file,
        // so a nonexistent path is rejected too.
        if (!(audioFile.file.length() <= 100)) {
            writeFile(file);
            return;
        }
        throw new CannotWriteException(MessageFormat.format("Cannot write to file {0} because too small to be an audio file", file));
    }

    @Override
    public final void writeLegacy(RandomAccessFile randomAccessFile, RandomAccessFile randomAccessFile2) {
        throw new UnsupportedOperationException("Old method not used in version 2");
    }

    @Override
    public final void update(AudioFile audioFile) throws CannotWriteException {
        File file = audioFile.file;
        TagOptions.getInstance();
        if (!(audioFile.file.length() <= 100)) {
            // Unlike write, update also passes the tag held by the AudioFile.
            updateFile(audioFile.tag, file);
            return;
        }
        throw new CannotWriteException(MessageFormat.format("Cannot make changes to file {0} because too small to be an audio file", file));
    }

    @Override
    public final void updateLegacy(Tag tag, RandomAccessFile randomAccessFile, RandomAccessFile randomAccessFile2) {
        throw new UnsupportedOperationException("Old method not used in version 2");
    }
}
