package app.playback;

/**
 * Fade-in target that applies the same volume to both channels.
 */
public final class VolumeSetter implements ValueListener {
    public final int index;
    public final PlaybackBinder owner;

    public VolumeSetter(PlaybackBinder owner, int mode) {
        this.index = mode;
        this.owner = owner;
    }

    /**
     * Every index does the same thing. The index only records the creator: 0 is the shake
     * detector, 1 is play and 3 is playNext.
     */
    @Override
    public final void onValueChanged(float v) {
        switch (this.index) {
            case 0:
                owner.service.playbackEngine.setVolume(v, v);
                return;
            case 1:
                owner.service.playbackEngine.setVolume(v, v);
                return;
            case 2:
                owner.service.playbackEngine.setVolume(v, v);
                return;
            default:
                owner.service.playbackEngine.setVolume(v, v);
                return;
        }
    }
}
