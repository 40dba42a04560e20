package callback;

/**
 * Receiver of DragDropListView drops. DragDropListView moves the row itself through the
 * DropListener's dialog, so the interface only marks who may be set.
 */
public interface OnItemDropListener {
}
