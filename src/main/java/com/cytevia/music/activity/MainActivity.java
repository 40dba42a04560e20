/*
 * Drives the main screen of a music player: a library area with its own toolbar, plus a sliding
 * panel holding a three-page pager, a progress bar, playback buttons and a play-mode toggle.
 * onCreate wires views and listeners, creates and connects a PlaybackClient, and then either
 * starts the storage prompt and update check or, until the privacy flag is stored, shows a privacy
 * dialog. When the client reports the playlist ready, onPlaylistReady registers playerListener,
 * replays the current song's state into it and then opens any file carried by the launching
 * intent. Clicks and D-pad keys are routed through onClick and onKeyDown, which branch on the
 * inPlayPanel flag that is saved and restored across recreation. onDestroy cancels pending work,
 * detaches from the controller and asks the binder to shut down, stopping the service only on a
 * real finish and, on some setups, only once exitRequested is set.
 */
package com.cytevia.music.activity;

import app.util.MusicLibrary;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.media.session.x_2;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import app.widget.MainPagerAdapter;
import app.widget.TimingAdapter;
import lyric.view.AlertBuilder;
import app.playback.control.PlaybackClient;
import androidx.core.content.ContextCompat;
import app.ui.dialog.PlaylistDialog;
import app.ui.dialog.VolumeDialog;
import app.player.FragmentHost;
import app.player.PlayerHost;
import app.listener.BaseThemeActivity;
import app.listener.ClearImageAnimationListener;
import app.listener.MainDelayedTask;
import app.listener.MainDialogClickListener;
import app.listener.MainDismissListener;
import app.listener.MainGestureListener;
import app.listener.MainMenuHandler;
import app.listener.PlayerCallbacks;
import app.listener.VolumeSeekListener;
import app.ui.CallbackDispatcher;
import app.model.Music;
import app.network.JsonRequest;
import overlay.OverlayHolder;
import app.alert.DialogParams;
import app.playback.VolumeSetter;
import app.playback.MediaScanner;
import app.playback.PlaybackBinder;
import app.playback.PlaylistReadyListener;
import app.fragment.PlayerFragment;
import app.music.MusicRepository;
import touch.TouchListener;
import tasks.UpdateTask;
import app.ui2.AppUtils;
import app.ui2.SongActions;
import app.ui2.StatusBarUtils;
import app.ui2.ThemeTint;

import com.cytevia.music.R;
import com.cytevia.music.fragment.main.MeFragment;
import com.cytevia.music.service.MusicPlaybackService;
import com.cytevia.music.view.MediaControlView;
import com.cytevia.music.view.SlidingUpLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity is its own click listener for every button wired in onCreate, and also serves as
 * the PlayerHost, PlaylistReadyListener and FragmentHost for the playback client and its
 * fragments.
 */
public class MainActivity extends BaseThemeActivity implements View.OnClickListener,
        PlayerHost, PlaylistReadyListener, FragmentHost {
    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
    }

    /**
     * One fixed instance, so that onDestroy can pass removeListener the same object that
     * onPlaylistReady passed to addListener.
     */
    public final PlayerCallbacks playerListener = new PlayerCallbacks(0, this);

    /**
     * Created lazily by showLoadingDialog and then reused; onBackgroundRefresh re-tints it only
     * once it exists.
     */
    public VolumeDialog progressDialog;
    /**
     * Assigned in onCreate before connect is called. Its binding is cast to PlaybackBinder
     * throughout this class and can be null, so each direct use of the binder below checks for
     * null first.
     */
    public PlaybackClient playerController;

    public MeFragment meFragment;
    public Toolbar mainToolbar;
    public Toolbar menuToolbar;

    public ImageView portraitView;
    public ImageButton playModeButton;
    public SeekBar progressSeekBar;
    public TextView currentTimeView;
    public TextView titleView;
    public TextView artistView;
    public TextView albumView;
    public ImageButton skipButton;
    public ViewPager2 viewPager;
    /**
     * Holds indicator0, indicator1 and indicator2 in that order.
     */
    public View[] indicatorViews;
    /**
     * Position-keyed page fragments. The same map is handed to MainPagerAdapter, indexed by the
     * pager's current item in onPause and onResume, and cleared in onDestroy.
     */
    public SparseArray pageFragments; // 播放界面

    /**
     * Runs from opacity 1 to 0 over 300 ms, with a ClearImageAnimationListener attached in
     * initAnimation.
     */
    public AlphaAnimation fadeOutAnimation;
    /**
     * Runs from opacity 0 to 1 over 300 ms and has no listener.
     */
    public AlphaAnimation fadeInAnimation;

    /** 滑动面板部分 */
    public SlidingUpLayout slidingLayout;
    public ImageButton playPauseButton;
    public ImageView albumCoverView;
    public TextView songTitleView;
    public TextView songArtistView;

    public TimingAdapter optionsDialog;
    public Handler handler;

    public View rootView;
    /**
     * playIconDrawable is captured from the play/pause button in onCreate only while it is still
     * null; onBackgroundRefresh sets both drawables back to null.
     */
    public Drawable playIconDrawable;
    public Drawable pauseIconDrawable;

    /**
     * Kept so that onDestroy can reach the request's UpdateTask and mark it cancelled.
     */
    public JsonRequest updateChecker;

    /**
     * Indexed by the play mode 0 to 3 computed in onClick, so the string array resource needs at
     * least four entries.
     */
    public String[] playModeNames;
    public int[] playModeIcons;

    /**
     * The order of steps matters. slidingLayout must be assigned before initPanelHeader reads its
     * background and before mediaControlView forwards touches to it. The pager also needs its
     * adapter before setCurrentItem can select a page.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initMeFragment();
        slidingLayout = findViewById(R.id.sliding_layout);
        slidingLayout.setOnSlidingListener(new OverlayHolder(24, this));
        // Reads slidingLayout's background, so it has to run after the line above assigns that
        // field.
        initPanelHeader();
        initDisplayHeader();

        playModeButton = findViewById(R.id.play_mode_btn);
        progressSeekBar = findViewById(R.id.progress_seekbar);
        skipButton = findViewById(R.id.skip);
        currentTimeView = findViewById(R.id.current_time);
        titleView = findViewById(R.id.title);
        artistView = findViewById(R.id.artist);
        albumView = findViewById(R.id.album);
        viewPager = findViewById(R.id.view_pager);
        indicatorViews = new View[]{
                findViewById(R.id.indicator0),
                findViewById(R.id.indicator1),
                findViewById(R.id.indicator2)
        };

        // Each of these clicks lands in onClick, which dispatches on the view id.
        findViewById(R.id.cover).setOnClickListener(this);
        findViewById(R.id.cover_bg).setOnClickListener(this);
        playModeButton.setOnClickListener(this);
        findViewById(R.id.next_btn).setOnClickListener(this);
        skipButton.setOnClickListener(this);
        findViewById(R.id.play_pause).setOnClickListener(this);

        // ViewPager 添加手势监听
        viewPager.getChildAt(0).setOnTouchListener(
                new TouchListener(0, new GestureDetector(this, new MainGestureListener(0, this))));
        viewPager.registerOnPageChangeCallback(new androidx.viewpager2.adapter.b_2(1, this));
        progressSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(0, this));
        progressSeekBar.setThumb(
                AppCompatResources.getDrawable(this, R.drawable.seekbar_thumb));
        initAnimation();

        // Capacity 3, one slot per pager page. The map is built before the adapter that shares it.
        pageFragments = new SparseArray(3);
        viewPager.setAdapter(new MainPagerAdapter(this, pageFragments));
        // With the current item at 1, a limit of 2 covers pages 0 to 2, so all three pages fall
        // inside the retained range.
        viewPager.setOffscreenPageLimit(2);
        // Opens the middle of the three pages.
        viewPager.setCurrentItem(1);

        playModeNames = getResources().getStringArray(R.array.play_mode_names);
        playModeIcons = new int[]{R.drawable.play_list_order, R.drawable.play_shuffle,
                R.drawable.play_repeat_one, R.drawable.play_repeat};

        initPanelMenu();

        // Looked up by a raw numeric id rather than an R constant. onClick switches on the same
        // number, so the two must stay equal.
        MediaControlView mediaControlView = findViewById(2131296394);
        // The number used here is also a case in onClick. That case toggles play and pause, and
        // the skip case reaches it through performClick.
        playPauseButton = findViewById(2131296651);
        albumCoverView = findViewById(R.id.album_cover);
        songTitleView = findViewById(R.id.song_title);
        songArtistView = findViewById(R.id.song_artist);

        // A click on this view reaches onClick case 2131296394, which collapses the sliding layout
        // to its peek state. Its touch events are additionally dispatched to slidingLayout.
        mediaControlView.setOnClickListener(this);
        mediaControlView.setDispatchTouchEventView(this.slidingLayout);

        playPauseButton.setOnClickListener(this);
        findViewById(R.id.skip_forward).setOnClickListener(this);
        // 对播放按钮图标做着色处理
        ThemeTint.tintImage(playPauseButton);
        // Only the first pass captures the drawable, after the tint above has been applied; while
        // the field is non-null the stored drawable is kept.
        if (this.playIconDrawable == null) {
            this.playIconDrawable = this.playPauseButton.getDrawable();
        }

        // The stored timing value resets to -1 only on a fresh start. A recreated activity, such
        // as after rotation, keeps the previous value.
        if (savedInstanceState == null) {
            AppUtils.putInt(-1, this, "timing_play_time");
        }

        // Created on the thread running onCreate, which is the main thread. onDestroy removes
        // every callback still pending on it.
        handler = new Handler();
        // onPlaylistReady calls addListener on this controller, so the field has to be assigned
        // before the connection can report back.
        this.playerController = new PlaybackClient(this);
        this.playerController.connect(this);
        // The activity is stored in the shared x_2 instance here, and onDestroy sets the same
        // field back to null.
        x_2.getInstance().b = this;

        SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
        // Until the privacy flag is stored as true, neither the storage-permission task nor the
        // update check runs; the privacy dialog in the else branch is shown instead.
        if (setting.getBoolean("privacy", false)) { // 隐私政策已用户接受
            if (!AppUtils.hasStoragePermission(this)) {
                // Runs only when storage permission is missing, 150 ms later through
                // MainDelayedTask with code 1. onDestroy drops it if it is still pending.
                this.handler.postDelayed(new MainDelayedTask(this, 1), 150L);
            }
            // 检查更新
            this.updateChecker = new JsonRequest(0);
            // The current-time query parameter makes each request URL unique. The response is
            // handled by MainMenuHandler with code 0.
            this.updateChecker.startAsync(this, new MainMenuHandler(this, 0),
                    "https://updates.example/update/" +
                            "app_update.json" + "?t=" + System.currentTimeMillis());
        } else {
            // Any exception while building the WebView or the dialog is swallowed, and the
            // activity carries on without the prompt.
            try {
                WebView webView = new WebView(this);
                webView.loadUrl("file:///android_asset/music-privacy.html");
                Context context = this;

                // The dialog's content is the WebView showing the bundled privacy page. Agree goes
                // to MainDialogClickListener code 2 and the negative button to code 3.
                AlertBuilder privacyBuilder = new AlertBuilder(context);
                ((DialogParams) privacyBuilder.params).view = webView;
                privacyBuilder.setPositiveButton(R.string.agree,
                        new MainDialogClickListener(this, 2));
                privacyBuilder.setNegativeButton(new MainDialogClickListener(this, 3));
                privacyBuilder.show();
            } catch (Exception ignored) { }
        }

        Configuration configuration = getResources().getConfiguration();
        int screenWidthDp = configuration.screenWidthDp;
    }

    /**
     * Inflates the main toolbar's menu and routes its items to MainMenuHandler code 3. meFragment
     * is null if the container holds no fragment, and onKeyDown hands it D-pad up and down
     * whenever the back stack is empty.
     */
    private void initMeFragment() {
        this.mainToolbar = findViewById(R.id.toolbar_main);
        this.mainToolbar.inflateMenu(R.menu.menu_main);
        this.mainToolbar.setOnMenuItemClickListener(new MainMenuHandler(this, 3));
        this.mainToolbar.setTitle(getString(R.string.app_name_ch));
        this.meFragment = (MeFragment) getSupportFragmentManager().findFragmentById(R.id.me_container);

        findViewById(R.id.timing).setOnClickListener(this);
    }

    /**
     * Hides the portrait view when the activity starts in landscape; after that,
     * onConfigurationChanged toggles its visibility.
     */
    private void initDisplayHeader() {
        this.portraitView = findViewById(R.id.portrait);
        ImageView albumBackground = findViewById(R.id.album_bg); // 专辑封面背景图
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.portraitView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Caches the panel's background bitmap once, and only while no custom background is set and
     * nothing is cached yet. The cast requires the background to be a BitmapDrawable.
     */
    private void initPanelHeader() {
        Drawable background = slidingLayout.getBackground();
        if (!AppUtils.hasCustomBackground()) { // 未设置自定义背景时保存图片缓存
            if (AppUtils.cachedBackground == null && background != null) {
                AppUtils.cachedBackground = ((BitmapDrawable) background).getBitmap();
            }
        }
        // The same height adjustment runs again on navigation, configuration and multi-window
        // changes.
        applyNavigationHeight(findViewById(R.id.layout_title));
    }

    /**
     * Below API 23, the effects item and the set-as-ringtone item are hidden from the panel menu.
     */
    private void initPanelMenu() {
        this.menuToolbar = findViewById(R.id.panel_menu);
        this.menuToolbar.inflateMenu(R.menu.menu_play);
        this.menuToolbar.setOnMenuItemClickListener(new MainMenuHandler(this, 2));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.menuToolbar.getMenu().findItem(R.id.action_vfx).setVisible(false);
            this.menuToolbar.getMenu().findItem(R.id.action_set_as_ringtone).setVisible(false);
        }
    }

    private void initAnimation() {
        this.fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(300L);
        fadeOutAnimation.setAnimationListener(new ClearImageAnimationListener(this));

        this.fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setInterpolator(new AccelerateInterpolator());
        fadeInAnimation.setDuration(300L);
    }

    /**
     * Changes keepScreenOn only when it differs from the requested value; asking for true while it
     * is already on does nothing. In onClick, pausing passes false and starting passes
     * inPlayPanel.
     */
    public final void updateScreenWakeLock(boolean keepScreenOn) {
        if (slidingLayout.getKeepScreenOn() && !keepScreenOn) {
            slidingLayout.setKeepScreenOn(false);
        } else if (!slidingLayout.getKeepScreenOn() && keepScreenOn) {
            slidingLayout.setKeepScreenOn(true);
        }
    }

    public final void showLoadingDialog() {
        if (progressDialog == null) {
            progressDialog = new VolumeDialog(this);
        }
        progressDialog.show();
    }

    // Switches to the specified fragment with an animation.
    @Override
    public final void showFragment(PlayerFragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.push_from_bottom, R.anim.pop_to_top,
                R.anim.pop_from_top, R.anim.push_to_bottom);
        // The fragment is added on top of panel_container rather than replacing it, so earlier
        // content stays underneath. The back-stack entry lets popFragment and the back key remove
        // it.
        transaction.add(R.id.panel_container, fragment, null);
        // 加入回退栈
        transaction.addToBackStack(null);
        // Unlike commit, this does not throw after onSaveInstanceState; the trade-off is that the
        // transaction can be lost if state is later restored.
        transaction.commitAllowingStateLoss();
    }

    // Pops the top fragment off the back stack.
    @Override
    public final void popFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // popBackStack is asynchronous, so the entry disappears only once the manager runs its
        // pending operations.
        manager.popBackStack();
    }

    @Override
    public final void onPlaylistReady() {
        PlayerCallbacks listener = this.playerListener;
        this.playerController.addListener(listener);
        Music currentSong = playerController.getCurrentSong();
        if (currentSong != null) {
            listener.onSongChanged(currentSong, false);
            listener.onErrorOccurred(currentSong.title);
            listener.onPlayStateChanged(playerController.getPlaybackState());
            listener.onPlayModeChanged(playerController.getPlayMode());
            listener.onBufferChanged(playerController.getPosition(), playerController.getDuration());
        }
        // The launching intent is handled here, once the playlist is ready, so a file opened from
        // outside can replace the queue. Later intents arrive through onNewIntent.
        handleIntentData(getIntent());
    }

    /**
     * Resolves the intent's data URI to a file path, parses the file into a Music, sets it as a
     * one-song queue, starts it, and adds it to the library. When no path is resolved, nothing
     * happens and the intent keeps its data.
     */
    public final void handleIntentData(Intent intent) {
        Uri uri = intent.getData();
        String path = null;
        if (uri != null) {
            Context context = this;
            // Document URIs are resolved by provider authority. Any other URI, or a device below
            // API 19, goes through the scheme checks further down.
            if (Build.VERSION.SDK_INT >=
                    Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    // External-storage ids take the form type:rest, for example
                    // primary:Music/a.mp3 becomes the external storage directory plus
                    // /Music/a.mp3. Ids of any other type leave path null.
                    String[] split = docId.split(":");
                    String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    String id = DocumentsContract.getDocumentId(uri);
                    // There are three outcomes. A raw: id carries the path after its prefix; an
                    // msf: id is looked up by _ID in the media tables; any other id is parsed as a
                    // numeric download id.
                    boolean queryDownloads = true;
                    if (!TextUtils.isEmpty(id)) {
                        String[] split = id.split(":");
                        if (id.startsWith("raw:")) {
                            // For example, raw:/storage/x.mp3 becomes /storage/x.mp3.
                            path = id.replaceFirst("raw:", "");
                            queryDownloads = false;
                        } else if (split[0].equals("msf")) {
                            // For msf:42 the selection is _ID=? with argument 42. It is tried
                            // against audio, video and images and, from API 29, downloads,
                            // stopping at the first non-empty path.
                            String selection = MediaStore.Audio.Media._ID + "=?";
                            String[] selArgs = new String[]{split[1]};

                            List<Uri> uriList = new ArrayList<>(Arrays.asList(
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                uriList.add(MediaStore.Downloads.EXTERNAL_CONTENT_URI);
                            }
                            for (Uri contentUri : uriList) {
                                path = AppUtils.queryPath(context, contentUri, selection, selArgs);
                                if (!TextUtils.isEmpty(path)) {
                                    break;
                                }
                            }
                            if (TextUtils.isEmpty(path)) {
                                path = null;
                            }
                            queryDownloads = false;
                        }
                    }
                    // Appends the id as the last path segment of the all-downloads URI and queries
                    // it with no selection.
                    if (queryDownloads) {
                        // path could be downloaded file
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/all_downloads"), Long.parseLong(id));
                        path = AppUtils.queryPath(context, contentUri, null, null);
                    }
                } else if (
                        "com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // For audio:42, row 42 of the audio table is queried. A type other than image,
                    // video or audio leaves mediaUri null before the query.
                    String docId = DocumentsContract.getDocumentId(uri);
                    String[] split = docId.split(":");
                    String type = split[0];

                    Uri mediaUri = null;
                    if ("image".equals(type)) {
                        mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    String selection = MediaStore.Audio.Media._ID + "=?";
                    String[] selectionArgs = new String[]{split[1]};
                    path = AppUtils.queryPath(context, mediaUri, selection, selectionArgs);
                }
            } else {
                // A content URI is queried first and falls back to its raw path. A file URI uses
                // its path directly, and any other scheme leaves path null.
                String scheme = uri.getScheme();
                if ("content".equalsIgnoreCase(scheme)) {
                    if ("com.google.android.apps.photos.content"
                            .equals(uri.getAuthority())) { // 云端照片
                        path = uri.getLastPathSegment();
                    } else {
                        path = AppUtils.queryPath(context, uri, null, null);
                        if (TextUtils.isEmpty(path)) {
                            // For example, /root/sdcard/a.mp3 becomes /sdcard/a.mp3. replaceFirst
                            // treats its first argument as a regex, and this one contains no
                            // special characters.
                            path = uri.getPath().replaceFirst("/root", "");
                        }
                    }
                } else if ("file".equalsIgnoreCase(scheme)) {
                    path = uri.getPath();
                }
            }
        }
        if (!TextUtils.isEmpty(path)) {
            // A null result means the file could not be parsed as a song, which only shows a
            // toast.
            Music music = new MediaScanner(this).parseSong(new File(path));
            if (music == null) {
                AppUtils.showToast(this, getString(R.string.open_unsupported));
            } else {
                ArrayList playQueue = new ArrayList(1);
                playQueue.add(music);
                // The second argument is the list's hashCode. For a one-element ArrayList that is
                // 31 + music.hashCode(), so opening the same song twice gives the same value.
                this.playerController.setPlaylist(playQueue, playQueue.hashCode());

                // With no bound service nothing starts playing here, but the song is still added
                // to the library below.
                PlaybackBinder binder = (PlaybackBinder) this.playerController.binding;
                if (binder != null) {
                    boolean isCurrent = music.equals(binder.service.playbackEngine.currentSong);
                    int playState = binder.service.playbackEngine.playbackState;
                    // Only when the service already holds this same song and its state is non-zero
                    // is the song resumed in place. States 5 and 7 call play(); any other non-zero
                    // state fades out and stops. A different song, or state 0, loads the new song
                    // and fades in through the service scheduler.
                    if (playState != 0 && isCurrent) {
                        if (playState != 5 && playState != 7) {
                            binder.fadeOutAndStop();
                        } else {
                            binder.play();
                        }
                    } else {
                        binder.service.playbackEngine.play(music);
                        binder.service.scheduler.fadeIn(new VolumeSetter(binder, 2));
                    }
                }

                // The repository's store is cast to MusicLibrary. The song is inserted as a
                // one-element list, and a broadcast then asks receivers to reload the music list.
                MusicLibrary library = (MusicLibrary) MusicRepository.getInstance().store;
                ArrayList list = new ArrayList(1);
                list.add(music);
                library.insertSongs(this, list);
                sendBroadcast(new Intent("com.cytevia.greenmusic.RELOAD_MUSIC"));
            }
            // Clearing the data means a later call with this same intent finds nothing to open.
            intent.setData(null);
        }
    }

    /**
     * A null toolbar is ignored. An empty title restores the feedback label. Any other title is
     * applied only while the overflow menu is showing.
     */
    public final void setMenuItemTitle(String title) {
        if (this.mainToolbar == null) {
            return;
        }
        MenuItem item = this.mainToolbar.getMenu().findItem(R.id.action_video);
        if (item != null) {
            if ("".equals(title)) {
                item.setTitle(getString(R.string.feedback));
            } else {
                if (this.mainToolbar.isOverflowMenuShowing()) {
                    item.setTitle(title);
                }
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("draw_overlay")) {
            AppUtils.showToast(this, getString(R.string.grant_alert_window_permission));
            if (!AppUtils.canDrawOverlays(this)) {
                // Targets the overlay settings page for this package and starts it only if some
                // activity can handle it. The result returns to onActivityResult with code 4369.
                Intent overlayIntent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                if (overlayIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(overlayIntent, 4369);
                }
            }
            // Removing the extra means later checks of this intent no longer see it.
            intent.removeExtra("draw_overlay");
        } else {
            if (AppUtils.hasStoragePermission(this)) {
                handleIntentData(intent);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8738) {
            // Below API 23 there is no write-settings check, so the success toast is always shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
                AlertBuilder builder = new AlertBuilder(this);
                DialogParams params = (DialogParams) builder.params;
                params.title = params.context.getText(R.string.ignore_background_permission);
                params.positiveButtonText = getString(R.string.agree);
                params.positiveButtonListener = null;
                params.cancelable = false;
                builder.show();
            } else {
                AppUtils.showToast(this, getString(R.string.background_permission_usable));
            }
        } else if (requestCode == 4369) {
            getWindow().getDecorView().postDelayed(new MainDelayedTask(this, 0), 500L);
        } else if (requestCode == 17476) {
            AppUtils.putBoolean(this, "apply_audio_effect", true);
        } else if (requestCode == 4096 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (AppUtils.hasStoragePermission(this)) {
                sendBroadcast(new Intent("com.cytevia.greenmusic.RELOAD_MUSIC"));
            } else {
                AppUtils.showPermissionDenied(this, getString(R.string.ignore_scanner_permission));
            }
        } else {
            SongActions.instance.onActivityResult(this, requestCode, resultCode);
        }
    }

    @Override
    public final void onNavigationChanged() {
        this.applyNavigationHeight(findViewById(R.id.layout_title));
    }

    @Override
    public final void onContentReady() {
        StatusBarUtils.fitStatusBar(this, findViewById(R.id.spacer));
    }

    @Override
    public final void onBackgroundRefresh() {
        if (this.rootView == null) { // 主题色
            this.rootView = findViewById(R.id.root);
        }
        ThemeTint.setViewBackground(rootView, ContextCompat.getColor(this, R.color.background));
        ThemeTint.setViewBackground(findViewById(R.id.layout_title),
                ContextCompat.getColor(this, R.color.action_bar));

        // 图标着色
        this.playIconDrawable = null;
        this.pauseIconDrawable = null;
        ThemeTint.tintImage((ImageView) findViewById(R.id.skip_forward));
        // 进度对话框着色
        if (this.progressDialog != null) {
            this.progressDialog.applyTint();
        }
        // 重置背景图
        ImageView backgroundView = (ImageView) findViewById(2131296771);
        if (backgroundView != null) {
            backgroundView.setImageBitmap(AppUtils.loadBackgroundImage(this));
        }
        SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE);
        // The portrait image is loaded if either preference is on (both default to true) and
        // cleared only when both are off.
        if ((preferences.getBoolean("show_album_bg", true) ||
                preferences.getBoolean("show_portrait", true))) {
            if (this.portraitView != null) {
                this.portraitView.setImageBitmap(AppUtils.loadBackgroundImage(this));
            }
        } else if (this.portraitView != null) {
            this.portraitView.setImageBitmap(null);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        KeyEvent.keyCodeToString(keyCode);
        // The menu key is always consumed: it toggles the main overflow menu, or does nothing when
        // there is no toolbar.
        if (keyCode == KeyEvent.KEYCODE_MENU) { // 82
            if (this.mainToolbar != null && this.mainToolbar.isOverflowMenuShowing()) { // 菜单已经打开了
                this.mainToolbar.hideOverflowMenu();
            } else {
                if (this.mainToolbar != null) {
                    this.mainToolbar.showOverflowMenu();
                    return true;
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) { // 19
            // Inside the panel, up opens the panel menu unless it is already showing, in which
            // case the key passes on.
            if (this.inPlayPanel) {
                if (!this.menuToolbar.isOverflowMenuShowing()) {
                    this.menuToolbar.showOverflowMenu();
                    return true;
                }
            } else {
                // With no stacked fragments, meFragment handles the move. Otherwise the first up
                // focuses the play/pause button and a second up opens the main overflow menu.
                int backStack = getSupportFragmentManager().getBackStackEntryCount();
                if (backStack == 0) {
                    this.meFragment.moveFocus(keyCode, event);
                    return true;
                } else {
                    if (!this.playPauseButton.isFocused()) {
                        this.playPauseButton.requestFocus();
                        return true;
                    } else {
                        if (this.mainToolbar != null) {
                            this.mainToolbar.showOverflowMenu();
                            return true;
                        }
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) { // 22
            if (this.inPlayPanel) {
                if (findViewById(R.id.cover).isFocused()) {
                    this.menuToolbar.showOverflowMenu();
                    return true;
                }
            } else {
                View timingButton = findViewById(R.id.timing);
                if (timingButton.isFocused()) {
                    this.slidingLayout.collapseToPeek();
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) { // 21
            if (this.inPlayPanel) {
                if (this.playModeButton.isFocused()) {
                    SlidingUpLayout layout = this.slidingLayout;
                    // This is the same scrollTo(0, 1) then slideUp sequence used by onBackPressed
                    // and the cover click.
                    layout.contentView.scrollTo(0, 1);
                    layout.slideUp();
                }
            } else {
                if (this.playPauseButton.isFocused()) {
                    this.slidingLayout.collapseToPeek();
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) { // 20
            if (this.inPlayPanel) {
                if (!this.menuToolbar.isOverflowMenuShowing()) {
                    this.skipButton.requestFocus();
                    return true;
                }
            } else {
                // With fragments stacked, down first focuses the play/pause button and a second
                // down collapses the panel to its peek state.
                int backStack = getSupportFragmentManager().getBackStackEntryCount();
                if (backStack == 0) {
                    this.meFragment.moveFocus(keyCode, event);
                    return true;
                } else {
                    if (this.playPauseButton.isFocused()) {
                        this.slidingLayout.collapseToPeek();
                        return true;
                    } else {
                        this.playPauseButton.requestFocus();
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * resumed is set in onResume and cleared in onPause; exitRequested is read only in onDestroy;
     * inPlayPanel is saved and restored under the key isInPlayPanel.
     */
    public boolean resumed;
    public boolean exitRequested;
    public boolean inPlayPanel;

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.inPlayPanel = savedInstanceState.getBoolean("isInPlayPanel");
        updateScreenWakeLock(this.inPlayPanel && this.playerController.isPlaying());
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isInPlayPanel", this.inPlayPanel);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.portraitView.setVisibility(View.VISIBLE);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
                return;
            }
            this.portraitView.setVisibility(View.INVISIBLE);
        }
        applyNavigationHeight(findViewById(R.id.layout_title));
    }

    @Override
    public final void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (!isInMultiWindowMode) {
            applyNavigationHeight(findViewById(R.id.layout_title));
        }
    }

    @Override
    public final void onBackPressed() {
        if (this.inPlayPanel) {
            SlidingUpLayout layout = this.slidingLayout;
            layout.contentView.scrollTo(0, 1);
            layout.slideUp();
        } else {
            int size = getSupportFragmentManager().getBackStackEntryCount();
            if (size > 0) {
                popFragment();
            } else {
                moveTaskToBack(true);
            }
        }
    }

    @Override // View.OnClickListener
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131296394:
                slidingLayout.collapseToPeek();
                break;
            case R.id.skip_forward:
            // Both ids advance to the next song and then fade the volume in through the scheduler;
            // while unbound they do nothing.
            case R.id.play_pause: {
                PlaybackBinder binder = (PlaybackBinder) this.playerController.binding;
                if (binder != null) {
                    MusicPlaybackService service = binder.service;
                    service.playbackEngine.playNext();
                    service.scheduler.fadeIn(new VolumeSetter(binder, 0));
                }
                break;
            }
            // When playing, this stops playback and lets the screen sleep. Otherwise it plays
            // through the binder, if bound, and keeps the screen on only while the panel is open.
            case 2131296651: {
                if (this.playerController.isPlaying()) {
                    this.playerController.stopPlayback();
                    updateScreenWakeLock(false);
                    break;
                }
                PlaybackBinder binder = (PlaybackBinder) this.playerController.binding;
                if (binder != null) {
                    binder.play();
                }
                updateScreenWakeLock(this.inPlayPanel);
                break;
            }
            case R.id.timing:
            case R.id.cover_bg:
                // Skipped while the activity is finishing, so no dialog is attached to a closing
                // window.
                if (!isFinishing()) {
                    PlaylistDialog playlistDialog = new PlaylistDialog(this, this.playerController);
                    playlistDialog.setOnDismissListener(new MainDismissListener(0, this));
                    playlistDialog.show();
                }
                break;
            case R.id.cover: {
                SlidingUpLayout layout = this.slidingLayout;
                layout.contentView.scrollTo(0, 1);
                layout.slideUp();
                // After one click the cover no longer takes focus.
                findViewById(R.id.cover).setFocusable(false);
                break;
            }
            case R.id.skip:
                // Re-runs the click on the play/pause button, which lands in the 2131296651 case
                // above.
                this.playPauseButton.performClick();
                break;
            case R.id.play_mode_btn: {
                // Cycles through 0, 1, 2, 3, 0; for example, mode 3 gives (3 + 1) % 4 = 0. The
                // mode is applied and saved as play_mode only when bound, but the toast shows its
                // name either way.
                int i = (playerController.getPlayMode() + 1) % 4;
                PlaybackBinder binder = (PlaybackBinder) this.playerController.binding;
                if (binder != null) {
                    MusicPlaybackService service = binder.service;
                    service.playbackEngine.setRepeatMode(i);
                    AppUtils.putInt(i, service, "play_mode");
                }
                AppUtils.showToast(this, this.playModeNames[i]);
                break;
            }
            case R.id.next_btn: {
                PlaybackBinder binder = (PlaybackBinder) this.playerController.binding;
                if (binder != null) {
                    binder.playNext();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.resumed = false;
        int currentItem = viewPager.getCurrentItem();
        if (this.inPlayPanel && this.pageFragments.size() > currentItem) {
            if (Build.VERSION.SDK_INT > 23) {
                if (!isInMultiWindowMode()) {
                    ((PlayerFragment) pageFragments.get(currentItem)).suspendPlayback();
                }
            } else {
                ((PlayerFragment) pageFragments.get(currentItem)).suspendPlayback();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.resumed = true;
        int currentItem = viewPager.getCurrentItem();
        if (this.inPlayPanel && this.pageFragments.size() > currentItem) {
            ((PlayerFragment) pageFragments.get(currentItem)).resumePlayback();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        JsonRequest updateChecker = this.updateChecker;
        if (updateChecker != null) {
            CallbackDispatcher callbackDispatcher =
                    (CallbackDispatcher) updateChecker.store;
            if (callbackDispatcher != null) {
                UpdateTask task = (UpdateTask) callbackDispatcher.payload;
                if (task != null) {
                    task.cancelled = true;
                }
            }
        }

        this.pageFragments.clear();

        x_2.getInstance().b = null;
        this.handler.removeCallbacksAndMessages(null);
        PlaybackClient controller = this.playerController;
        PlayerCallbacks listener = this.playerListener;

        boolean shouldStopService = false;
        // A configuration change such as rotation gives false, and so does leaving without
        // finishing; only a real finish gives true.
        if (!(isChangingConfigurations()) && isFinishing()) {
            shouldStopService = true;
        }
        // Below N, or when the notification is hidden, stopping also requires
        // exitRequested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                || !getSharedPreferences("setting", MODE_PRIVATE)
                        .getBoolean("notification_visibility", true)) {
            shouldStopService = shouldStopService && this.exitRequested;
        }
        // Removes the same listener instance that onPlaylistReady added, before disconnecting.
        controller.removeListener(listener);
        controller.disconnect();

        PlaybackBinder binder = (PlaybackBinder) controller.binding;
        if (binder != null) {
            binder.shutdown(shouldStopService);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For code 4096, an empty result array (a cancelled request) or a denial shows the notice,
        // while a grant reloads the music list. Code 11 is forwarded to page 0's fragment, if one
        // exists.
        if (requestCode == 4096) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AppUtils.showPermissionDenied(this, getString(R.string.ignore_scanner_permission));
            } else {
                sendBroadcast(new Intent("com.cytevia.greenmusic.RELOAD_MUSIC"));
            }
        } else if (requestCode == 11 && pageFragments.get(0) != null) {
            ((PlayerFragment) pageFragments.get(0)).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
