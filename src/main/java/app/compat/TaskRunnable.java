package app.compat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.T_2;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.cytevia.music.activity.SettingsActivity;
import com.cytevia.music.service.MusicPlaybackService;
import com.cytevia.music.view.ColorEditText;
import com.cytevia.music.view.ColorTextView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;

import appbase.ActivityHost;
import app.listener.PlayerCallbacks;
import compat.Tracing;
import content.ServiceLookup;
import content.ServiceNames;
import app.ui.CallbackDispatcher;
import drag.DragHelper;
import endicon.DropdownDelegate;
import endicon.IconDelegate;
import fragment.LauncherFragment;
import fragment.ListPageFragment;
import fragment.RefreshFragment;
import fragment.ReloadFragment;
import graphics.TypefaceHelper;
import host.PlaybackHost;
import library.FontResult;
import app.util.MusicLibrary;
import loader.LoaderCallback;
import app.model.Music;
import model.Session;
import app.player.LyricFragment;
import player.PageCallback;
import player.PlayingFragment;
import app.music.MusicDatabaseHelper;
import app.music.MusicRepository;
import app.playback.DesktopLyricOverlay;
import app.playback.MusicServiceConnection;
import app.playback.PlaybackBinder;
import sheet.SettleTracker;
import state.StateHolder;
import task.LoadTask;
import app.ui2.AppUtils;
import app.ui2.FileUtils;
import app.ui2.ThemeTint;
import widget.ListHolder;

/**
 * A single Runnable that dispatches on kind. The target must be the type that kind's case casts
 * to, or the cast throws. Kind 20 does nothing. Any kind outside 0–27 reaches the default case,
 * which needs a ColorTextView.
 */
public final class TaskRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Activity activity = (Activity) target;
                // A finishing activity is left alone.
                if (!activity.isFinishing()) {
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 28) {
                        activity.recreate();
                    } else {
                        // API 26 and 27 relaunch through the activity thread instead of recreate().
                        boolean relaunch = sdk == 26 || sdk == 27;
                        Method relaunchMethod = RecreateHelper.relaunchMethod;
                        recreate: {
                            // Below API 28, the reflective route runs only when its cached members
                            // exist. API 26 and 27 also need the relaunch method. In every other
                            // case a plain recreate is used.
                            if ((!relaunch || relaunchMethod != null)
                                    && (RecreateHelper.stopMethodLegacy != null || RecreateHelper.stopMethod != null)) {
                                Object token;
                                Object activityThread;
                                Application application;
                                RecreateLifecycleCallbacks callbacks;
                                try {
                                    token = RecreateHelper.tokenField.get(activity);
                                    if (token == null) {
                                        // A missing token or activity thread falls back to a plain
                                        // recreate.
                                        break recreate;
                                    }
                                    activityThread = RecreateHelper.threadField.get(activity);
                                    if (activityThread == null) {
                                        break recreate;
                                    }
                                    application = activity.getApplication();
                                    callbacks = new RecreateLifecycleCallbacks(activity);
                                    // Registered before the recreate so the callbacks see the
                                    // lifecycle events that follow it.
                                    application.registerActivityLifecycleCallbacks(callbacks);
                                } catch (Throwable e) {
                                    break recreate;
                                }
                                Handler mainHandler = RecreateHelper.mainHandler;
                                try {
                                    // The kind-0 task is queued before the relaunch. The kind-1
                                    // task is queued in finally, so it is queued even if the
                                    // relaunch throws.
                                    mainHandler.post(new LifecycleTask(callbacks, 0, token));
                                    try {
                                        if (relaunch) {
                                            Integer zero = 0;
                                            // The argument count and types must match the
                                            // reflected method exactly. A mismatch throws, is
                                            // caught below, and ends in a plain recreate.
                                            Object[] args = new Object[9];
                                            args[0] = token;
                                            args[1] = null;
                                            args[2] = null;
                                            args[3] = zero;
                                            Boolean no = Boolean.FALSE;
                                            args[4] = no;
                                            args[5] = null;
                                            args[6] = null;
                                            args[7] = no;
                                            args[8] = no;
                                            relaunchMethod.invoke(activityThread, args);
                                        } else {
                                            activity.recreate();
                                        }
                                    } finally {
                                        mainHandler.post(new LifecycleTask(application, callbacks, 1, false));
                                    }
                                    // Returning here on success keeps the fallback recreate from
                                    // running a second time.
                                    return;
                                } catch (Throwable e) {
                                    // falls back to a plain recreate below
                                }
                            }
                        }
                        activity.recreate();
                    }
                }
                return;
            }
            case 1: {
                View view = (View) target;
                Context context = view.getContext();
                int sdk = Build.VERSION.SDK_INT;
                Object imm;
                if (sdk >= 23) {
                    imm = ServiceLookup.getService(context, InputMethodManager.class);
                } else {
                    String name;
                    if (sdk >= 23) {
                        name = ServiceLookup.getServiceName(context, InputMethodManager.class);
                    } else {
                        name = (String) ServiceNames.names.get(InputMethodManager.class);
                    }
                    imm = name != null ? context.getSystemService(name) : null;
                }
                ((InputMethodManager) imm).showSoftInput(view, 1);
                return;
            }
            case 2: {
                SettleTracker tracker = (SettleTracker) target;
                // Cleared first, before any state is inspected.
                tracker.posted = false;
                SideSheetBehavior behavior = (SideSheetBehavior) tracker.behavior;
                DragHelper dragHelper = behavior.i;
                // While the drag helper is still settling, settling continues toward targetState.
                // Otherwise r runs only when h equals 2.
                if (dragHelper != null && dragHelper.isSettling()) {
                    tracker.settleTo(tracker.targetState);
                } else if (behavior.h == 2) {
                    behavior.r(tracker.targetState);
                }
                return;
            }
            case 3:
                ((IconDelegate) target).setIconVisible(true);
                return;
            case 4: {
                DropdownDelegate delegate = (DropdownDelegate) target;
                boolean popupShowing = delegate.autoComplete.isPopupShowing();
                delegate.updatePopupState(popupShowing);
                // Updated after updatePopupState, so that call still sees the previous value in
                // the field.
                delegate.popupShowing = popupShowing;
                return;
            }
            case 5: {
                TextInputLayout inputLayout = (TextInputLayout) target;
                inputLayout.d.requestLayout();
                return;
            }
            case 6:
                ((ActivityHost) target).invalidateOptionsMenu();
                return;
            case 7: {
                androidx.activity.l_2 on_l = ((androidx.activity.l_2) target);
                Runnable runnable = on_l.b;
                if (runnable != null) {
                    runnable.run();
                    // Cleared only after the runnable returns normally, so it runs at most once
                    // per successful call.
                    on_l.b = null;
                }
                return;
            }
            case 8:
                androidx.activity.o_2.a((androidx.activity.o_2) target);
                return;
            case 9: {
                androidx.emoji2.text.q_2 fontLoader = (androidx.emoji2.text.q_2) target;
                synchronized (fontLoader.d) {
                    // Nothing is loaded when h is already null; the check happens under the d
                    // lock.
                    if (fontLoader.h == null) {
                        return;
                    }
                }
                try {
                    FontResult font = fontLoader.c();
                    int status = font.resultCode;
                    if (status == 2) {
                        synchronized (fontLoader.d) {
                            // only waits for the lock
                        }
                    }
                    // Any nonzero status becomes a failure, which is reported through onFailed in
                    // the catch below.
                    if (status != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + status + ")");
                    }
                    MusicRepository repo;
                    try {
                        Tracing.begin("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = fontLoader.a;
                        FontResult[] fonts = {font};
                        Typeface typeface = TypefaceHelper.impl.createFromFonts(context, fonts, 0);
                        MappedByteBuffer buffer = LoaderCallback.mapFile(fontLoader.a, font.uri);
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Tracing.begin("EmojiCompat.MetadataRepo.create");
                            repo = new MusicRepository(typeface, android.support.v4.media.a_2.e0(buffer));
                        } finally {
                            // Each Tracing.end is in a finally block, so the nested sections stay
                            // balanced when building fails.
                            Tracing.end();
                        }
                    } finally {
                        Tracing.end();
                    }
                    synchronized (fontLoader.d) {
                        LoaderCallback callback = fontLoader.h;
                        if (callback != null) {
                            callback.onLoaded(repo);
                        }
                    }
                    // a() runs after the callback on both the success path and the failure path.
                    fontLoader.a();
                } catch (Throwable th) {
                    synchronized (fontLoader.d) {
                        LoaderCallback callback = fontLoader.h;
                        if (callback != null) {
                            callback.onFailed(th);
                        }
                    }
                    fontLoader.a();
                }
                return;
            }
            case 10: {
                androidx.fragment.app.s_2 fragment2 = (androidx.fragment.app.s_2) target;
                T_2 t_22 = fragment2.O;
                Bundle bundle = fragment2.d;
                t_22.e.b(bundle);
                // Cleared after use so the same bundle is passed only once.
                fragment2.d = null;
                return;
            }
            case 11: {
                androidx.lifecycle.B_2 owner = (androidx.lifecycle.B_2) target;
                int resumed = owner.b;
                androidx.lifecycle.t_2 registry = owner.f;
                // ON_PAUSE is dispatched only when b is 0. ON_STOP also requires c, so it never
                // comes before that pause step has set c.
                if (resumed == 0) {
                    owner.c = true;
                    registry.d(androidx.lifecycle.l_2.ON_PAUSE);
                }
                if (owner.a == 0 && owner.c) {
                    registry.d(androidx.lifecycle.l_2.ON_STOP);
                    owner.d = true;
                }
                return;
            }
            case 12:
                ((com.google.android.material.timepicker.e_2) target).l();
                return;
            case 13: {
                SettingsActivity activity = (SettingsActivity) target;
                Session session = CallbackDispatcher.getInstance().getSessionState();
                if (session != null) {
                    Bitmap coverBitmap = session.coverBitmap;
                    if (coverBitmap != null) {
                        // The cover background is recomputed from the session's bitmap before the
                        // refresh, but only when both exist.
                        session.coverBackground = AppUtils.processCover(activity, coverBitmap);
                    }
                }
                AppUtils.refresh(activity, false);
                return;
            }
            case 14:
                ((ListPageFragment) target).listAdapter.notifyChanged();
                return;
            case 15: {
                LauncherFragment fragment = (LauncherFragment) target;
                // Guarded by p(); kind 17 runs its load with no such guard.
                if (fragment.p()) {
                    fragment.Z(new Intent());
                }
                return;
            }
            case 16: {
                androidx.fragment.app.s_2 fragment = (RefreshFragment) target;
                if (fragment.p()) {
                    new LoadTask(4, fragment).execute(new Void[0]);
                }
                return;
            }
            case 17: {
                ReloadFragment fragment = (ReloadFragment) target;
                new LoadTask(5, fragment).execute(new Void[0]);
                return;
            }
            case 18: {
                PlayingFragment fragment = (PlayingFragment) ((CallbackDispatcher) target).payload;
                fragment.stateListener.update(fragment.playerController.getState());
                // The position is updated only while page 1 is current.
                if (fragment.isCurrentPage(1)) {
                    fragment.updatePosition(fragment.playerController.getIndex());
                }
                return;
            }
            case 19: {
                LyricFragment fragment = ((PageCallback) target).fragment;
                fragment.lyricsListener.update(fragment.playerController.getState());
                // The position is updated only while page 2 is current.
                if (fragment.isCurrentPage(2)) {
                    fragment.updatePosition(fragment.playerController.getIndex());
                }
                return;
            }
            case 20:
                // nothing to run for this kind
                return;
            case 21: {
                CarouselLayoutManager layoutManager = (CarouselLayoutManager) target;
                layoutManager.k0();
                return;
            }
            case 22:
                ((StateHolder) target).content.jumpToCurrentState();
                return;
            case 23: {
                DesktopLyricOverlay overlay = (DesktopLyricOverlay) ((PlayerCallbacks) target).target;
                overlay.lyricView.update();
                return;
            }
            case 24: {
                // Rebuilds the play queue from play history in play_order, then hands it to the
                // owner's handler.
                MusicServiceConnection connection = (MusicServiceConnection) target;
                MusicRepository musicRepository = MusicRepository.getInstance();
                PlaybackHost owner = connection.owner;
                Context context = (Context) owner.context;
                SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
                android.support.v4.media.session.x_2 sessionState = new android.support.v4.media.session.x_2(10);
                String playItemId = AppUtils.getPreferences(context).getString("play_item_id", "");
                ArrayList songs = new ArrayList<>();
                String idColumn;
                // This is a one-shot switch: the first run after it is set joins on
                // play_history_id. Later runs join on origin_music_id.
                if (MusicDatabaseHelper.historyIdPending) {
                    MusicDatabaseHelper.historyIdPending = false;
                    idColumn = "play_history_id";
                } else {
                    idColumn = "origin_music_id";
                }
                Cursor cursor = database.rawQuery(androidx.activity.result.b_2.b("SELECT * FROM music, playHistory WHERE ",
                        idColumn, " == _id AND ").append(MusicLibrary.buildSelection(context, false))
                        .append(" ORDER BY play_order ASC").toString(), null);
                while (cursor.moveToNext()) {
                    Music music = new Music();
                    music.musicId = cursor.getString(cursor.getColumnIndex("play_history_id"));
                    music.isDelete = cursor.getInt(cursor.getColumnIndex("is_delete"));
                    // Rows marked deleted and rows with stale files are skipped before any other
                    // column is read.
                    if (music.isDelete == 1) {
                        continue;
                    }

                    music.title = cursor.getString(cursor.getColumnIndex("title"));
                    music.data = cursor.getString(cursor.getColumnIndex("data"));
                    if (FileUtils.isStaleRecord(context, music.data)) {
                        continue;
                    }

                    // Example: "/music/a.mp3" gives folder "/music", and "/a.mp3" gives an empty
                    // folder. A path with no separator gets "/".
                    int index = music.data.lastIndexOf(File.separator);
                    if (index != -1) {
                        music.folder = music.data.substring(0, index);
                    } else {
                        music.folder = "/";
                    }

                    music.artist = cursor.getString(cursor.getColumnIndex("artist"));
                    music.album = cursor.getString(cursor.getColumnIndex("album"));
                    music.favourite = cursor.getInt(cursor.getColumnIndex("favourite"));
                    music.duration = cursor.getString(cursor.getColumnIndex("duration"));
                    music.size = cursor.getLong(cursor.getColumnIndex("size"));
                    music.onlineHistory = cursor.getInt(cursor.getColumnIndex("online_history"));
                    music.showLyric = cursor.getInt(cursor.getColumnIndex("show_lyric"));
                    music.showPortrait = cursor.getInt(cursor.getColumnIndex("show_artist"));
                    music.lyricOffset = cursor.getInt(cursor.getColumnIndex("lyric_offset"));
                    music.playSpeed = cursor.getString(cursor.getColumnIndex("play_speed"));
                    music.playPitch = cursor.getString(cursor.getColumnIndex("play_pitch"));
                    music.backgroundBlur = cursor.getInt(cursor.getColumnIndex("background_blur"));
                    music.dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
                    music.dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
                    songs.add(music);

                    // This is a substring match. When several rows match, the last one wins.
                    if (playItemId.contains(music.musicId)) {
                        sessionState.b = music;
                    }
                }
                cursor.close();
                sessionState.c_2 = songs;
                // An empty history falls back to the full song query.
                if (songs.isEmpty()) {
                    sessionState.c_2 = ((MusicLibrary) musicRepository.store).querySongs(1, context, "");
                }
                // The session is assigned before message 0 is sent, so the handler sees the new
                // queue.
                owner.session = sessionState;
                ((Handler) owner.handler).sendEmptyMessage(0);
                return;
            }
            case 25: {
                MusicPlaybackService service = (MusicPlaybackService) target;
                MusicRepository.getInstance().savePlayHistory(service, service.playbackEngine.playlist);
                return;
            }
            case 26:
                ((PlaybackBinder) target).shutdown(true);
                return;
            case 27:
                ColorEditText.applyTheme((ColorEditText) target);
                return;
            default: {
                ColorTextView textView = (ColorTextView) target;
                textView.setHighlightColor(ThemeTint.themeColor(textView.getContext()));
                ThemeTint.tintTextCursor(textView, "mSelectHandleLeft", "mTextSelectHandleLeftRes");
                ThemeTint.tintTextCursor(textView, "mSelectHandleRight", "mTextSelectHandleRightRes");
                return;
            }
        }
    }

    /**
     * value and extra are ignored. Kind 20 makes run() a no-op.
     */
    public TaskRunnable(ListHolder holder, int value, int extra) {
        this.kind = 20;
        this.target = holder;
    }
}
