/*
 * A small volume panel near the top of the screen. Its seek bar mirrors the music stream's volume
 * through the AudioManager held in audioContext. The bar's range and start position come from that
 * stream, and a seek listener reports changes from the bar. After a hardware volume key is
 * released, the bar re-reads the stream volume.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.listener.VolumeSeekListener;
import app.ui.CallbackDispatcher;
import app.ui2.AppUtils;
import app.ui2.ThemeTint;

import com.cytevia.music.activity.MainActivity;

public final class VolumeDialog extends Dialog {
    public final CallbackDispatcher audioContext;
    public final AppCompatSeekBar volumeSeekBar;

    public VolumeDialog(MainActivity mainActivity) {
        super(mainActivity, 2131886417);
        WindowManager.LayoutParams attrs = new WindowManager.LayoutParams();
        // The window sits 55 dp below the top. Gravity 49 is top plus horizontal centre.
        attrs.y = AppUtils.dpToPx(getContext(), 55);
        attrs.gravity = 49;
        getWindow().setAttributes(attrs);
        setContentView(2131492924);
        this.audioContext = new CallbackDispatcher(getContext());
        this.volumeSeekBar = findViewById(2131296981);
        // Stream 3 is the music stream; its maximum sets the bar's range.
        this.volumeSeekBar.setMax(((AudioManager) this.audioContext.payload).getStreamMaxVolume(3));
        this.volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(1, this));
        this.volumeSeekBar.setProgress(((AudioManager) this.audioContext.payload).getStreamVolume(3));
        applyTint();
    }

    /**
     * Tints the bar with the theme colour. The thumb is only tinted from API 16 on.
     */
    public final void applyTint() {
        if (Build.VERSION.SDK_INT >= 16) {
            this.volumeSeekBar.getThumb().setColorFilter(ThemeTint.themeColor(getContext()), PorterDuff.Mode.SRC_IN);
        }
        this.volumeSeekBar.getProgressDrawable().setColorFilter(ThemeTint.themeColor(getContext()), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // 24 and 25 are the hardware volume up and down keys. The window changes the volume after
        // the key goes down, so the bar re-reads the stream volume when the key comes up, and the
        // key is still passed to super.
        if (keyCode == 24 || keyCode == 25) {
            this.volumeSeekBar.setProgress(((AudioManager) this.audioContext.payload).getStreamVolume(3));
        }
        return super.onKeyUp(keyCode, keyEvent);
    }
}
