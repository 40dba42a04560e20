package callback;

/**
 * Receiver of ColorPicker picks. ColorPicker reports through the ColorMenuListener's activity, so
 * the interface only marks who may be set.
 */
public interface OnColorChangedListener {
}
