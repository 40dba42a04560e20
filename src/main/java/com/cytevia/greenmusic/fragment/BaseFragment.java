/*
 * Base fragment that wires shared screen behaviour into the lifecycle. On attach it registers
 * receivers for theme and navigation-tint broadcasts, and on view creation it sizes the notch and
 * navigation-bar views and applies the theme. On the first resume it runs lazyLoad once.
 * Subclasses override the empty hooks (lazyLoad, onThemeChanged, navigationToggle, visibleToUser,
 * hideToUser) instead of the lifecycle methods. A theme broadcast re-runs applyThemeColor on the
 * current view, so onThemeChanged can be called many times after the first layout.
 */
package com.cytevia.greenmusic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.util.ArtistHelper;
import com.cytevia.greenmusic.util.NavigationHelper;
import com.cytevia.greenmusic.util.NotchHelper;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.greenmusic.util.SystemUIHelper;
import com.cytevia.greenmusic.util.Utils;

public class BaseFragment extends Fragment {

    /**
     * Set to true after the first lazyLoad and never reset, so later resumes skip loading;
     * subclasses read it through isInited.
     */
    public boolean inited;

    /**
     * Kept as fields so onDetach can unregister the same receiver instances that onAttach
     * registered.
     */
    public ThemeChangeBroadcast mThemeChangeBroadcast;
    public TintNavigationChangeBroadcast mTintNavigationChangeBroadcast;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mThemeChangeBroadcast = new ThemeChangeBroadcast();
        // Every attach creates new receivers. Updates arrive only if a sender uses the same action
        // strings.
        Utils.registerReceiver(context, mThemeChangeBroadcast, new IntentFilter("com.cytevia.greenmusic.THEME_CHANGE"));
        mTintNavigationChangeBroadcast = new TintNavigationChangeBroadcast();
        Utils.registerReceiver(context, mTintNavigationChangeBroadcast, new IntentFilter("com.cytevia.greenmusic.NAVIGATION_CHANGE"));
    }


    @Override
    public void onDetach() {
        super.onDetach();
        if (mThemeChangeBroadcast != null && getActivity() != null) {
            getActivity().unregisterReceiver(mThemeChangeBroadcast);
        }
        if (mTintNavigationChangeBroadcast != null && getActivity() != null) {
            getActivity().unregisterReceiver(mTintNavigationChangeBroadcast);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notch and navigation views are sized first, then the theme and background image are
        // applied to the laid-out view.
        applyNotch(view);
        applyNavigationHeight(view);
        applyThemeColor(view);
    }

    /**
     * 刷新背景图片
     *
     * @param view view
     */
    public final void applyBackgroundImage(View view) {
        final int imgBgId = R.id.img_background;
        // Layouts without an img_background view are skipped, so only screens that contain one get
        // the background image.
        ImageView imageBgView = view.findViewById(imgBgId);
        if (imageBgView != null) {
            Bitmap bitmap = ArtistHelper.getBackgroundImage(view.getContext());
            imageBgView.setImageBitmap(bitmap);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        visibleToUser();
        // isAdded keeps a resume after removal from loading. inited is set only after lazyLoad
        // returns, so a load that throws is tried again on the next resume.
        if (!inited && isAdded()) {
            lazyLoad();
            inited = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideToUser();
    }

    public void visibleToUser() {
        // 在这里可以刷新或者统计记录
    }

    public void hideToUser() {

    }

    public boolean isInited() {
        return inited;
    }

    public void lazyLoad() {

    }


    /**
     * 应用主题色
     *
     * @param view fragment View
     */
    public void applyThemeColor(View view) {
        // getView() is null before onCreateView and after the view is destroyed, so a theme
        // broadcast at those times does nothing.
        if (view == null) {
            return;
        }
        // The subclass hook runs before the shared background image is refreshed.
        onThemeChanged(view);
        applyBackgroundImage(view);
    }

    /**
     * fragment应用主题变化
     *
     * @param view fragment view
     */
    public void onThemeChanged(View view) {

    }

    /**
     * 设置导航栏高度
     */
    private void applyNavigationHeight(View view) {
        final int progressButtonId = R.id.navigationBar;
        View playControl = view.findViewById(progressButtonId);
        // Passes whatever findViewById returns, which is null when the layout has no navigation bar view.
        NavigationHelper.setNavHeight(getContext(), playControl);

        applyNotch(view);
    }

    /**
     * 设置缺口屏高度
     *
     * @param view fragment view
     */
    public final void applyNotch(View view) {
        final int notchViewId = R.id.notch_view;
        // As with the navigation bar, notchView is null when the layout has no notch_view, and it
        // is passed on as is.
        View notchView = view.findViewById(notchViewId);
        NotchHelper.applyNotch(getActivity(), notchView);
    }

    /**
     * 导航栏着色设置改变时调用
     */
    public void navigationToggle() {
    }

    public void hideNavigationBar() {
        // The system navigation is hidden only when the tint setting is on and the screen is
        // landscape; in any other case nothing changes.
        if (SettingPreferences.isTintNavigation(getContext())
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SystemUIHelper.hideNavigation(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class ThemeChangeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes the outer fragment's current view, which may be null; applyThemeColor returns
            // early in that case.
            applyThemeColor(BaseFragment.this.getView());
        }
    }

    public class TintNavigationChangeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards to the navigationToggle hook, which does nothing unless a subclass
            // overrides it.
            navigationToggle();
        }
    }
}
