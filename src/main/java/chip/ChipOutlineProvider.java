package chip;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

public final class ChipOutlineProvider extends ViewOutlineProvider {
    public final Chip chip;

    public ChipOutlineProvider(com.google.android.material.chip.Chip chip1) {
        chip = chip1;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        // Uses the outline of the chip drawable when it is set; otherwise the outline is reset
        // (alpha 0).
        if (chip.getChipDrawable() != null) {
            chip.getChipDrawable().getOutline(outline);
            return;
        } else {
            outline.setAlpha(0.0f);
            return;
        }
    }
}
