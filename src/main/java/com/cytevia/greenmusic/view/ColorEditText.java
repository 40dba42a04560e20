/*
 * Edit text that tints itself from the theme color whenever its background is set: the cursor, the
 * background and, except where isMIUI is true, the highlight and the three text selection handles.
 */
package com.cytevia.greenmusic.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.cytevia.greenmusic.util.TintUtils;
import com.cytevia.greenmusic.util.Utils;

/**
 * Color EditText 不自动与系统绑定，不根据系统的颜色来更新组件颜色，
 * 需要我们自己手动实现，如修改游标的颜色，修改EditText下面的线条颜色
 */
public class ColorEditText extends AppCompatEditText {

    public ColorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置背景后按主题色着色光标、选择手柄和背景
     */
    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        // The tinting is posted, so it runs in a later pass of the UI thread's message queue
        // instead of inside setBackground.
        post(() -> {
            TintUtils.tintCursorDrawable(this);
            // 小米设备不着色高亮和选择手柄
            if (!Utils.isMIUI()) {
                setHighlightColor(TintUtils.getThemeColor(getContext()));
                TintUtils.tintSelectHandle(this, "mSelectHandleLeft", "mTextSelectHandleLeftRes");
                TintUtils.tintSelectHandle(this, "mSelectHandleRight", "mTextSelectHandleRightRes");
                TintUtils.tintSelectHandle(this, "mSelectHandleCenter", "mTextSelectHandleRes");
            }
            // setBackgroundDrawable does not call back into setBackground, so applying the tinted
            // background here does not post another round.
            setBackgroundDrawable(TintUtils.getTintDrawable(getContext(), getBackground()));
        });
    }
}
