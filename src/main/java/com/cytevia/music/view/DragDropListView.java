/*
 * A list view that lets the user reorder rows by pressing a strip at the right edge and dragging a
 * floating snapshot of the row. onInterceptTouchEvent starts the drag: it copies the row into an
 * ImageView added to the window and records offsets and autoscroll thresholds. onTouchEvent then
 * moves that window, works out the target position, resizes visible rows to open a gap, and
 * autoscrolls near the edges; on release it removes the window, moves the song in the
 * PlaylistDialog behind the drop listener and restores every row. itemHeight, expandedItemHeight
 * and dragOffset are read but not assigned in this class.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.cytevia.music.R;

import callback.OnItemDropListener;

import app.ui.dialog.DropListener;
import app.ui.dialog.PlaylistDialog;

import app.model.Music;

import app.ui2.AppUtils;

public class DragDropListView extends ListView {
    /**
     * Normal row height, used to clamp the floating copy, size the spacer views and restore rows
     * after a drop.
     */
    public int itemHeight;
    public int expandedItemHeight;
    /**
     * The position the dragged row would land at, updated as the finger moves.
     */
    public int dragFromPosition;
    /**
     * The row's original adapter position, fixed for the whole drag.
     */
    public int dragSourcePosition;
    public int dragOffset;

    public ImageView floatingView;
    public WindowManager.LayoutParams floatingLayoutParams;

    public Bitmap dragBitmap;

    /**
     * Touch point within the pressed row.
     */
    public int touchOffsetX;
    public int touchOffsetY;
    /**
     * Screen minus view coordinates at the press, with windowsTop also taken off y, used to place
     * the floating window on screen.
     */
    public int rawOffsetX;
    public int rawOffsetY;

    /**
     * Finger y past which autoscroll starts; onInterceptTouchEvent sets the first values and
     * onTouchEvent relaxes them.
     */
    public int bottomScrollThreshold;
    public int topScrollThreshold;
    public int viewHeight;

    public final WindowManager windowManager;
    public final Rect hitRect = new Rect();

    public View draggedItem;

    public OnItemDropListener dropListener;

    /**
     * Width in pixels of the right-edge strip where a press starts a drag; 42 dp from the
     * constructor.
     */
    public int dragHandleWidth = 0;
    /**
     * Subtracted from the raw y offset at the press; set through setWindowsTop.
     */
    public int windowsTop = 0;

    public final int touchSlop;

    public DragDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        dragHandleWidth = AppUtils.dpToPx(context, 42);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // A drag can start only on a press and only while a drop listener is set.
        if (dropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            final int x = (int) ev.getX();
            final int y = (int) ev.getY();
            int itemIndex = pointToPosition(x, y);

            if (itemIndex != ListView.INVALID_POSITION) {
                draggedItem = getChildAt(itemIndex - getFirstVisiblePosition());
                touchOffsetX = x - draggedItem.getLeft();
                touchOffsetY = y - draggedItem.getTop();

                rawOffsetX = (int) ev.getRawX() - x;
                rawOffsetY = (int) ev.getRawY() - y - windowsTop;

                // When AppUtils.isAndroidWindowsSubsystem() is true, a press without the primary
                // button falls back to normal list handling.
                if (AppUtils.isAndroidWindowsSubsystem() && (ev.getButtonState() & MotionEvent.BUTTON_PRIMARY) == 0) {
                    return super.onInterceptTouchEvent(ev);
                }

                // Presses farther than dragHandleWidth from the right edge do not drag: with width
                // 1080 and a 126-pixel strip, x = 1000 starts a drag and x = 900 does not.
                if (getWidth() - x > dragHandleWidth) {
                    removeFloatingView();
                    return super.onInterceptTouchEvent(ev);
                }

                // The drawing cache stays on until the drag ends in onTouchEvent.
                draggedItem.setDrawingCacheEnabled(true);
                Bitmap bitmap = draggedItem.getDrawingCache();
                if (bitmap == null) {
                    removeFloatingView();
                    return super.onInterceptTouchEvent(ev);
                }

                // The floating view shows a copy, and that copy is what removeFloatingView later
                // recycles.
                Bitmap copy = Bitmap.createBitmap(bitmap);
                // Clears any floating view left from an earlier drag before adding the new one.
                removeFloatingView();
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                floatingLayoutParams = layoutParams;
                layoutParams.gravity = 0x31;
                layoutParams.x = x - touchOffsetX + rawOffsetX;
                layoutParams.y = y - touchOffsetY + rawOffsetY;
                layoutParams.height = -2;
                layoutParams.width = -2;
                layoutParams.flags = 920;
                layoutParams.format = -3;
                layoutParams.windowAnimations = 0;

                Context context = getContext();
                ImageView dragView = new ImageView(context);
                dragView.setPadding(0, 0, 0, 0);
                dragView.setImageBitmap(copy);
                this.dragBitmap = copy;

                windowManager.addView(dragView, floatingLayoutParams);
                this.floatingView = dragView;

                // Target and source start equal, so no gap opens until the finger moves to another
                // row.
                dragFromPosition = itemIndex;
                dragSourcePosition = itemIndex;

                viewHeight = getHeight();
                // Autoscroll thresholds start at the thirds of the view but are pushed past the
                // press point by the touch slop, so a press near an edge does not scroll at once:
                // height 900, slop 24 and y = 100 give top 76 and bottom 600.
                int touchScrollRatio = Math.min(y - touchSlop, viewHeight / 3);
                topScrollThreshold = touchScrollRatio;

                int bottomScrollThreshold = Math.max(y + touchSlop, viewHeight * 2 / 3);
                this.bottomScrollThreshold = bottomScrollThreshold;

                // Returns false without calling super, so the list's own intercept handling is
                // skipped for this press; the drag is then driven by onTouchEvent while
                // floatingView is set.
                return false;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    public static void setChildVisibility(View child, int visibility) {
        if (child != null) {
            child.setVisibility(visibility);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Acts only while a floating view exists; otherwise the list handles the event normally.
        if (dropListener != null && this.floatingView != null) {
            int action = ev.getAction();
            switch (action) {
                case 0:
                case 2:
                    int currentX = (int) ev.getX();
                    int currentY = (int) ev.getY();

                    WindowManager.LayoutParams ip = this.floatingLayoutParams;
                    // The floating copy follows the finger vertically only, clamped so it stays
                    // between the list's top and bottom on screen.
                    ip.x = 0;
                    ip.y = currentY - touchOffsetY + rawOffsetY;
                    if (ip.y < rawOffsetY) {
                        ip.y = rawOffsetY;
                    } else if (ip.y > getHeight() + rawOffsetY - itemHeight) {
                        ip.y = getHeight() + rawOffsetY - itemHeight;
                    }
                    this.windowManager.updateViewLayout(this.floatingView, this.floatingLayoutParams);
                    int scrollDirection = 0;
                    int scrollStep = 4;
                    // Top edge of the dragged copy in list coordinates, less dragOffset; the row
                    // under this point decides the target.
                    int scrollThreshold = currentY - touchOffsetY - dragOffset;
                    int placeholderIndex = getPositionAt(scrollThreshold);
                    // Above every row gives 0; a row at or above the source moves the target down
                    // one, so source 5 with the edge in row 2 gives target 3. A result still below
                    // 0 means no target and no update.
                    if (placeholderIndex < 0) {
                        if (scrollThreshold < 0) {
                            placeholderIndex = 0;
                        }
                    } else if (placeholderIndex <= dragSourcePosition) {
                        placeholderIndex++;
                    }
                    // Lets the first slot be reached when the copy's top sits above dragOffset.
                    if (currentY - touchOffsetY < dragOffset && placeholderIndex == 1) {
                        placeholderIndex = 0;
                    }
                    if (placeholderIndex >= 0) {
                        // Rows are re-laid out on the press and afterwards only when the target
                        // changes.
                        if (action == 0 || placeholderIndex != dragFromPosition) {
                            dragFromPosition = placeholderIndex;
                            int placeholderPosition = dragFromPosition - getFirstVisiblePosition();
                            // Past the source the gap moves one child further down because the
                            // source still occupies a slot: first visible 0, source 2, target 4
                            // opens the gap above child 5, matching removal at 2 and insertion at
                            // 4.
                            if (dragFromPosition > dragSourcePosition) {
                                placeholderPosition++;
                            }
                            View sourceChild = getChildAt(dragSourcePosition - getFirstVisiblePosition());
                            for (int i = 0; ; i++) {
                                View child = getChildAt(i);
                                if (child == null) {
                                    break;
                                }
                                int height = itemHeight;
                                int paddingTop = 0;
                                // The source row shrinks to 1 pixel once the target moves away,
                                // and stays full height without its handle while the target is
                                // still the source.
                                if (child.equals(sourceChild)) {
                                    if (dragFromPosition != dragSourcePosition) {
                                        height = 1;
                                    } else {
                                        setChildVisibility(child.findViewById(R.id.drag_handle), View.GONE);
                                    }
                                } else if (i == placeholderPosition) {
                                    // The gap opens above this row by showing its empty view at
                                    // itemHeight and growing the row to expandedItemHeight.
                                    if (dragFromPosition <= getCount()) {
                                        paddingTop = child.findViewById(R.id.drag_content).getPaddingTop();
                                        height = expandedItemHeight;
                                    }
                                    View emptyView = child.findViewById(R.id.empty);
                                    emptyView.setVisibility(View.VISIBLE);
                                    ViewGroup.LayoutParams emptyParams = emptyView.getLayoutParams();
                                    emptyParams.height = itemHeight;
                                    emptyView.setLayoutParams(emptyParams);
                                    setChildVisibility(child.findViewById(R.id.draghere), View.GONE);
                                } else if (placeholderPosition == getChildCount() && placeholderPosition - 1 == i) {
                                    paddingTop = child.findViewById(R.id.drag_content).getPaddingTop();
                                    height = expandedItemHeight;
                                    setChildVisibility(child.findViewById(R.id.empty), View.GONE);
                                    View dragHereView = child.findViewById(R.id.draghere);
                                    dragHereView.setVisibility(View.VISIBLE);
                                    ViewGroup.LayoutParams dragHereParams = dragHereView.getLayoutParams();
                                    dragHereParams.height = itemHeight;
                                    dragHereView.setLayoutParams(dragHereParams);
                                } else {
                                    setChildVisibility(child.findViewById(R.id.empty), View.GONE);
                                    setChildVisibility(child.findViewById(R.id.draghere), View.GONE);
                                    setChildVisibility(child.findViewById(R.id.drag_handle), View.VISIBLE);
                                }
                                ViewGroup.LayoutParams childParams = child.getLayoutParams();
                                childParams.height = height;
                                child.setLayoutParams(childParams);
                                // Only expanded rows keep the top padding from drag_content; every
                                // other row gets 0.
                                child.setPadding(child.getPaddingLeft(), paddingTop, child.getPaddingLeft(), 0);
                            }
                        }

                        // Once the finger crosses a third line, a widened threshold snaps back to
                        // that line.
                        if (currentY >= viewHeight / 3) {
                            topScrollThreshold = viewHeight / 3;
                        }
                        if (currentY <= viewHeight * 2 / 3) {
                            bottomScrollThreshold = viewHeight * 2 / 3;
                        }
                        // Downward steps are 4 pixels, or 16 past halfway between the threshold
                        // and the bottom, and 1 pixel when the last row is already visible. Upward
                        // steps are -16 above half the top threshold, else -4, and none when the
                        // first row is fully shown.
                        if (currentY > bottomScrollThreshold) {
                            if (getLastVisiblePosition() < getCount() - 1) {
                                if (currentY > (viewHeight + bottomScrollThreshold) / 2) {
                                    scrollStep = 16;
                                }
                                scrollDirection = scrollStep;
                            } else {
                                scrollDirection = 1;
                            }
                        } else if (currentY < topScrollThreshold) {
                            scrollDirection = currentY < topScrollThreshold / 2 ? -16 : -4;
                            if (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop()) {
                                scrollDirection = 0;
                            }
                        }
                        if (scrollDirection != 0) {
                            smoothScrollBy(scrollDirection, 0);
                        }
                    }
                    return true;
                case 1:
                case 3:
                    this.floatingView.getDrawingRect(this.hitRect);
                    removeFloatingView();
                    // A target outside 0..count-1 ends the drag without moving anything.
                    if (this.dropListener != null && dragFromPosition >= 0 && dragFromPosition <= getCount() - 1) {
                        OnItemDropListener listener = this.dropListener;
                        int sourcePosition = this.dragSourcePosition;
                        int targetPosition = this.dragFromPosition;

                        // Only a DropListener works here, since the cast fails for other listener
                        // types; the song is removed at the source index, then inserted at the
                        // target index.
                        PlaylistDialog playlistDialog = ((DropListener) listener).dialog;
                        Music remove = (Music) playlistDialog.songs.get(sourcePosition);
                        playlistDialog.songs.remove(sourcePosition);
                        playlistDialog.songs.add(targetPosition, remove);
                        playlistDialog.adapter.notifyDataSetChanged();
                    }
                    // Restores each child to itemHeight with no top padding, visible, spacers
                    // hidden and handle shown. When no child is at an index, one layout pass is
                    // run and the index retried; an IllegalStateException from it is ignored, and
                    // the loop ends at the first index still empty.
                    int childIndex = 0;
                    while (true) {
                        View childAt = getChildAt(childIndex);
                        if (childAt == null) {
                            try {
                                layoutChildren();
                                childAt = getChildAt(childIndex);
                            } catch (IllegalStateException e) {
                            }
                            if (childAt == null) {
                                break;
                            }
                        }
                        childAt.getLayoutParams().height = itemHeight;
                        childAt.setLayoutParams(childAt.getLayoutParams());
                        childAt.setPadding(childAt.getPaddingLeft(), 0, childAt.getPaddingLeft(), 0);
                        childAt.setVisibility(View.VISIBLE);
                        setChildVisibility(childAt.findViewById(R.id.empty), View.GONE);
                        setChildVisibility(childAt.findViewById(R.id.draghere), View.GONE);
                        setChildVisibility(childAt.findViewById(R.id.drag_handle), View.VISIBLE);
                        childIndex++;
                    }
                    // Pairs with turning the cache on when the drag started.
                    draggedItem.setDrawingCacheEnabled(false);
                    return true;
                default:
                    // Any other action is consumed while a drag is in progress.
                    return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Scans visible children bottom-up and returns the adapter position of the first whose hit
     * rect contains (0, y), or -1. For negative y it looks one itemHeight lower and returns the
     * row before: itemHeight 150 and y = -40 check 110, find position 3 and return 2. If that
     * gives 0 or less, the scan runs with the original y.
     */
    public final int getPositionAt(int y) {
        if (y < 0) {
            int pos = getPositionAt(y + itemHeight);
            if (pos > 0) {
                return pos - 1;
            }
        }

        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            Rect hitRect = this.hitRect;
            child.getHitRect(hitRect);
            if (hitRect.contains(0, y)) {
                return getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    public void setWindowsTop(int noti) {
        this.windowsTop = noti;
    }

    /**
     * Does nothing when nothing is showing, so repeated calls are harmless. The image is cleared
     * before the bitmap is recycled so the removed view no longer refers to it.
     */
    public final void removeFloatingView() {
        if (floatingView != null) {
            floatingView.setVisibility(View.GONE);
            windowManager.removeView(floatingView);
            floatingView.setImageDrawable(null);
            floatingView = null;
        }
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    public void setDropListener(OnItemDropListener listener) {
        dropListener = listener;
    }
}
