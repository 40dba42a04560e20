/*
 * Exposes a chip to accessibility services as virtual views: id 0 for the chip itself, always
 * listed, and id 1 for the close icon, listed only under extra conditions. Each node gets its
 * description, bounds and actions from populateVirtualNode.
 */
package chip;

import accessibility.NodeAction;
import accessibility.NodeInfo;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

public final class ChipAccessibilityHelper extends touch.VirtualViewHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip1, Chip chip2) {
        super(chip2);
        chip = chip1;
    }

    @Override
    public final void collectVirtualViews(ArrayList list) {
        list.add(Integer.valueOf(0));
        Rect rect = Chip.w;
        boolean hasCloseIcon = chip.c();
        // Id 1 is added only when chip.c() is true, the chip drawable exists with closeIconVisible
        // set, and chip.h is non-null.
        if (hasCloseIcon) {
            MdcChipDrawable drawable = chip.e;
            boolean deleteButtonSpaceVisible;
            if (drawable != null && drawable.closeIconVisible) {
                deleteButtonSpaceVisible = true;
            } else {
                deleteButtonSpaceVisible = false;
            }

            if (deleteButtonSpaceVisible && chip.h != null) {
                list.add(Integer.valueOf(1));
            }
        }
    }

    @Override
    public final void populateVirtualNode(int virtualViewId, NodeInfo nodeInfo) {
        AccessibilityNodeInfo info = nodeInfo.info;
        if (virtualViewId == 1) {
            CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
            if (closeIconContentDescription != null) {
                info.setContentDescription(closeIconContentDescription);
            } else {
                // Without a close-icon description, the label comes from a format string resource
                // filled with the chip text, or with "" when the text is empty, then trimmed.
                CharSequence text = chip.getText();
                CharSequence label = text;
                if (TextUtils.isEmpty(text)) {
                    label = "";
                }

                info.setContentDescription(chip.getContext().getString(2131820747, new Object[]{
                    label
                }).trim());
            }

            info.setBoundsInParent(Chip.a(chip));
            nodeInfo.addAction(NodeAction.CLICK);
            info.setEnabled(chip.isEnabled());
            return;
        } else {
            // Any id other than 1 gets an empty description and the bounds in Chip.w.
            info.setContentDescription("");
            info.setBoundsInParent(Chip.w);
            return;
        }
    }
}
