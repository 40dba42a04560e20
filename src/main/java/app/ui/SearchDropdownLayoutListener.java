/*
 * Keeps a SearchView's suggestion dropdown aligned with its anchor view each time layout changes,
 * through the type 0 branch.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class SearchDropdownLayoutListener implements View.OnLayoutChangeListener {
    public final int type;
    public final Object target;

    public SearchDropdownLayoutListener(int param, Object target) {
        this.type = param;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View outer, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.type) {
            default: {
                ((BottomAppBar.Behavior) this.target).getClass();
                throw null;
            }
            case 0: {
                SearchView searchView = (SearchView) this.target;
                View dropDownAnchor = searchView.mDropDownAnchor;
                // Waits until the anchor is wider than 1 pixel.
                if (dropDownAnchor.getWidth() > 1) {
                    Resources resources = searchView.getContext().getResources();
                    int dimensionPixelSize = searchView.mSearchPlate.getPaddingLeft();
                    Rect rec = new Rect();
                    boolean isRTL = LayoutUtils.isLayoutRtl(searchView);
                    int microphoneWidth = 0;
                    // When iconified by default, the sum of two dimension resources widens the
                    // dropdown and shifts it left.
                    if (searchView.mIconifiedByDefault) {
                        microphoneWidth = resources.getDimensionPixelSize(2131165225) + resources.getDimensionPixelSize(2131165226);
                    }
                    AutoCompleteTextView dropDown2 = searchView.mSearchSrcTextView;
                    dropDown2.getDropDownBackground().getPadding(rec);
                    // Example, left to right: plate padding 16, background left padding 8, no
                    // extra width gives offset 16-(0+8)=8 and width 300+8+8+0-16=300 for a
                    // 300-pixel anchor; right to left, the offset is just -8.
                    int offset = (isRTL ? -rec.left : (dimensionPixelSize - (microphoneWidth + rec.left)));
                    dropDown2.setDropDownHorizontalOffset(offset);
                    dropDown2.setDropDownWidth((((dropDownAnchor.getWidth() + rec.left) + rec.right) + microphoneWidth) - dimensionPixelSize);
                }
                return;
            }
        }
    }
}
