/*
 * Applies a colour picked for either lyric line to the owning LyricControlView and saves it in
 * preferences under high_line_color or next_line_color. These are the keys the view reads at
 * construction.
 */
package lyric.view;

import android.content.Context;

import app.ui2.AppUtils;

/**
 * 高亮行 / 下一行的颜色选择回调，选中后保存到设置
 */
public final class ColorPickListener implements ColorChangedListener {
    /**
     * 0 means the highlighted line; any other value means the next line.
     */
    public final int type;
    public final LyricControlView owner;

    public ColorPickListener(LyricControlView lyricControlView, int type) {
        this.type = type;
        owner = lyricControlView;
    }

    @Override
    public final void onColorChanged(int i) {
        switch (this.type) {
            default: {
                LyricControlView lyricControlView = owner;
                lyricControlView.nextLineColor = i;
                // setHighLine and setNextLine swap the lines' roles, so the next-line colour goes
                // to whichever view is not activeLine. While activeLine is still null, it lands on
                // highLineView.
                if (lyricControlView.activeLine == lyricControlView.highLineView) {
                    lyricControlView.nextLineView.setTextColor(i);
                } else {
                    lyricControlView.highLineView.setTextColor(i);
                }
                Context context = lyricControlView.getContext();
                int nextLineColor = lyricControlView.nextLineColor;
                AppUtils.putInt(nextLineColor, context, "next_line_color");
                break;
            }


            case 0: {
                LyricControlView lyricControlView = owner;
                lyricControlView.highLineColor = i;
                // Before the first lyric line there is no activeLine; the colour is applied with it.
                if (lyricControlView.activeLine != null) {
                    lyricControlView.activeLine.setTextColor(i);
                }
                Context context = lyricControlView.getContext();
                int midlineColor = lyricControlView.highLineColor;
                AppUtils.putInt(midlineColor, context, "high_line_color");
                break;
            }
        }
    }
}
