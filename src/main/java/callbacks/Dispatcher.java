package callbacks;

/**
 * Callback handle keyed by kind that carries its owner: kind 6 is a MediaScanner's listener and
 * carries the scan's LoadTask, kind 11 is the shake detector's and carries the
 * MediaSessionController.
 */
public final class Dispatcher {
    public final int kind;
    public final Object owner;

    public Dispatcher(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
