/*
 * Footer row for a list that inflates its layout into itself and keeps the title TextView in
 * mSize, painted white. setSize then fills that title with a pluralized count.
 */
package com.cytevia.greenmusic.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytevia.greenmusic.R;

public class FootView extends RelativeLayout {

    public TextView mSize;

    public FootView(Context context) {
        super(context);
        init();
    }

    public final void init() {
        View layoutView = inflate(getContext(), R.layout.local_list_footer, this);
        mSize = (TextView) layoutView.findViewById(R.id.list_footer_title);
        setTitleColor();
    }

    /**
     * resId must be a plurals resource; listSize both picks the quantity form and fills the format
     * argument.
     */
    public void setSize(int resId, int listSize) {
        mSize.setText(getResources().getQuantityString(resId, listSize, listSize));
    }

    public void setTitleColor() {
        mSize.setTextColor(Color.WHITE);
    }

}
