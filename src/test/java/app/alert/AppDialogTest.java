/*
 * Each test builds a dialog with AlertBuilder, either through its setters or by writing its
 * DialogParams directly, then shows the resulting AppDialog. It then runs the main looper so the
 * list and buttons exist, and checks the views held in dialog.alert. One shared listener appends
 * every `which` it receives to clicks. Each test asserts that list in full, so it checks both
 * which callbacks ran and their order. setUp clears ThemeTint's cached colour and builds a fresh
 * activity before each test.
 */
package app.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.cytevia.music.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ui2.ThemeTint;
import lyric.view.AlertBuilder;

/**
 * The app's alert dialogs as the screens build them with AlertBuilder: which list click and which
 * button reach the listener, and which of them close the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDialogTest {
    /**
     * A plain AppCompatActivity is enough to host the dialogs; a new one is built for every test.
     */
    private AppCompatActivity activity;
    /**
     * Starts empty for each test because JUnit creates a new test instance per test method.
     */
    private final List<Integer> clicks = new ArrayList<>();
    /**
     * For a list click `which` is the row position; for a button it is one of the
     * DialogInterface.BUTTON_* constants, so both kinds of click land in the same list.
     */
    private final DialogInterface.OnClickListener listener = (dialog, which) -> clicks.add(which);

    @Before
    public void setUp() {
        // The cached colour lives in a static field, so it is reset to 0 here; otherwise a colour
        // cached by an earlier test would carry into this one.
        ThemeTint.cachedColor = 0;
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void singleChoiceListShowsTheCheckedRowAndStaysOpen() {
        // The settings choosers and the sort order dialog.
        AlertBuilder builder = new AlertBuilder(activity);
        ((DialogParams) builder.params).title = "Sort";
        // Row 2 starts checked; sort_array is expected to hold 5 entries.
        builder.setSingleChoiceItems(R.array.sort_array, 2, listener);
        // Even with no listener, the test expects this button to show the cancel string and to
        // close the dialog.
        builder.setNegativeButton(null);
        AppDialog dialog = builder.show();
        // Runs pending main-looper work so the shown dialog's list and buttons are in place before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = dialog.alert.listView;
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(2, list.getCheckedItemPosition());
        assertEquals("Sort", dialog.alert.titleView.getText().toString());

        // A single-choice click reports row 3 and moves the check to it, but it must not dismiss
        // the dialog.
        shadowOf(list).performItemClick(3);
        assertEquals(List.of(3), clicks);
        assertEquals(3, list.getCheckedItemPosition());
        assertTrue(dialog.isShowing());

        assertEquals(activity.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // No positive text was given, so the positive button is expected to be hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void plainListClickClosesTheDialog() {
        // The playlist and ringtone pickers.
        AlertBuilder builder = new AlertBuilder(activity);
        // Fields are set on the params directly instead of through builder setters, matching how
        // the pickers fill them.
        DialogParams params = (DialogParams) builder.params;
        params.items = new String[]{"New playlist", "Road"};
        params.onClickListener = listener;
        AppDialog dialog = builder.show();
        shadowOf(Looper.getMainLooper()).idle();

        // In a plain list (no checked row), a click reports its position and also closes the
        // dialog.
        shadowOf(dialog.alert.listView).performItemClick(1);
        assertEquals(List.of(1), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buttonsReportWhichAndCloseAndCancelableIsKept() {
        // MainDelayedTask's overlay notice and the privacy dialog.
        AlertBuilder builder = new AlertBuilder(activity);
        DialogParams params = (DialogParams) builder.params;
        params.message = "Allow the overlay";
        params.positiveButtonText = "OK";
        params.positiveButtonListener = listener;
        params.neutralButtonText = "Later";
        params.neutralButtonListener = listener;
        // Must reach the dialog itself; the assertion below reads it from the shadow.
        params.cancelable = false;
        AppDialog dialog = builder.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Allow the overlay", dialog.alert.messageView.getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(List.of(DialogInterface.BUTTON_NEUTRAL), clicks);
        assertFalse(dialog.isShowing());

        // Shows from the same params again; clicks still holds the neutral entry, so the next
        // assertion checks both calls in order.
        dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of(DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE), clicks);
        assertFalse(dialog.isShowing());
    }
}
