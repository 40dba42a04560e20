package com.cytevia.greenmusic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.cytevia.greenmusic.util.Utils;

/**
 * A list whose rows can be dragged to a new place by their right edge (the drag handle, 42 dp
 * wide). A copy of the row follows the finger in a floating window; on release the drop listener
 * gets the row's old and new position.
 */
public class DragDropListView extends ListView {

    /**
     * Told where a dragged row was dropped; the owner moves the item in its data.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    public final WindowManager windowManager;
    public final int dragHandleWidth;

    public DropListener dropListener;
    public int itemHeight;
    public int windowsTop;

    public ImageView floatingView;
    public WindowManager.LayoutParams floatingParams;
    public Bitmap dragBitmap;
    public View draggedItem;
    public int dragSourcePosition = INVALID_POSITION;
    public int dragTargetPosition = INVALID_POSITION;
    public int touchOffsetY;
    public int rawOffsetX;
    public int rawOffsetY;

    public DragDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        dragHandleWidth = Utils.dip2px(context, 42);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    /**
     * The height of one row, reported by the adapter as rows are bound; 0 (not laid out yet) is
     * ignored. hasPlayer is not needed here.
     */
    public void setItemHeight(int height, boolean hasPlayer) {
        if (height > 0) {
            itemHeight = height;
        }
    }

    /**
     * The top of the window's visible frame in pixels, taken off the floating copy's screen
     * position.
     */
    public void setWindowsTop(int windowsTop) {
        this.windowsTop = windowsTop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (position != INVALID_POSITION && getWidth() - x <= dragHandleWidth
                    && startDragging(position, ev)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public final boolean startDragging(int position, MotionEvent ev) {
        View item = getChildAt(position - getFirstVisiblePosition());
        if (item == null || item.getWidth() <= 0 || item.getHeight() <= 0) {
            return false;
        }
        stopDragging();
        Bitmap bitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(bitmap));

        int y = (int) ev.getY();
        touchOffsetY = y - item.getTop();
        rawOffsetX = (int) ev.getRawX() - (int) ev.getX();
        rawOffsetY = (int) ev.getRawY() - y - windowsTop;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = item.getLeft() + rawOffsetX;
        params.y = item.getTop() + rawOffsetY;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = 0;

        ImageView view = new ImageView(getContext());
        view.setImageBitmap(bitmap);
        windowManager.addView(view, params);

        floatingView = view;
        floatingParams = params;
        dragBitmap = bitmap;
        draggedItem = item;
        item.setVisibility(INVISIBLE);
        dragSourcePosition = position;
        dragTargetPosition = position;
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (floatingView == null) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                int rowHeight = itemHeight > 0 ? itemHeight : floatingView.getHeight();
                int top = Math.max(0, Math.min(y - touchOffsetY, getHeight() - rowHeight));
                floatingParams.y = top + rawOffsetY;
                windowManager.updateViewLayout(floatingView, floatingParams);

                int position = pointToPosition(getWidth() / 2, y);
                if (position != INVALID_POSITION) {
                    dragTargetPosition = position;
                } else if (y < 0) {
                    dragTargetPosition = getFirstVisiblePosition();
                } else if (y > getHeight()) {
                    dragTargetPosition = getLastVisiblePosition();
                }
                // Scrolls while the finger is in the top or bottom sixth of the list.
                if (y < getHeight() / 6) {
                    smoothScrollBy(-Math.max(rowHeight / 4, 4), 0);
                } else if (y > getHeight() * 5 / 6) {
                    smoothScrollBy(Math.max(rowHeight / 4, 4), 0);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                int from = dragSourcePosition;
                int to = dragTargetPosition;
                stopDragging();
                if (dropListener != null && from != INVALID_POSITION && to != INVALID_POSITION
                        && from != to && to < getCount()) {
                    dropListener.drop(from, to);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                stopDragging();
                return true;
            default:
                return true;
        }
    }

    /**
     * Ends a drag without dropping: removes the floating copy and shows the rows again. Safe to
     * call when no drag is running.
     */
    public void stopDragging() {
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView.setImageDrawable(null);
            floatingView = null;
        }
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        if (draggedItem != null) {
            draggedItem.setVisibility(VISIBLE);
            draggedItem = null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        dragSourcePosition = INVALID_POSITION;
        dragTargetPosition = INVALID_POSITION;
    }
}
