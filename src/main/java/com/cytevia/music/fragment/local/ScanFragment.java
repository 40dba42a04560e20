/*
 * Runs a music scan and shows its progress and the number of songs found. Without a file list it
 * calls MusicManager.scanMusics. After onNewIntent supplies a serialized "files" list, it scans
 * those files through a MusicScanner and publishes each file name as progress. canBack is false
 * while ScanMusicTask runs, which blocks the scan button and is exposed through canBack(). The
 * finished texts are kept in fields so a retained instance can show them on a new view, and
 * completion sends a RELOAD_MUSIC broadcast.
 */
package com.cytevia.music.fragment.local;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.cytevia.greenmusic.R;
import com.cytevia.music.activity.scan.ScanCustomActivity;
import com.cytevia.music.db.MusicManager;
import com.cytevia.music.fragment.BaseFragment;
import com.cytevia.music.service.MusicScanner;

import java.util.ArrayList;

public class ScanFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null means a full library scan; when onNewIntent sets it, only the listed files are scanned.
     */
    public ArrayList files;

    public ImageView scanning;
    public Button mScanBtn;
    public TextView mScanResultInfo;
    public String scanBtnText;
    public String scanResultInfoText;
    public Toolbar toolbar;
    /**
     * False from onPreExecute until onPostExecute, so a button tap during a scan is ignored.
     */
    public boolean canBack = true;

    /**
     * Created only for file-list scans, so a full scan leaves it as it was.
     */
    public MusicScanner scanner;
    public ScanMusicTask scanMusicTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scan, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.nav_menu_scan_music));
        toolbar.setNavigationOnClickListener(v -> getActivity().finish());
        toolbar.inflateMenu(R.menu.menu_right_action);
        toolbar.getMenu().findItem(R.id.right_action).setTitle(getString(R.string.custom));
        toolbar.getMenu().findItem(R.id.right_action).setIcon(R.drawable.ic_settings);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.right_action) {
                // 点击了自定义扫描
                startActivity(new Intent(getActivity(), ScanCustomActivity.class));
            }
            return false;
        });
        scanning = (ImageView) view.findViewById(R.id.scanning);
        mScanBtn = (Button) view.findViewById(R.id.scan_btn);
        mScanResultInfo = (TextView) view.findViewById(R.id.scan_result_info);

        // scanBtnText is set only when a scan completes, so restoring happens only for a retained
        // fragment that has finished a scan.
        if (!TextUtils.isEmpty(scanBtnText)) {
            // 恢复
            mScanBtn.setText(scanBtnText);
            mScanResultInfo.setText(scanResultInfoText);
        }
        mScanBtn.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    public void onNewIntent(Intent intent) {
        if (intent.hasExtra("files")) {
            files = (ArrayList)intent.getSerializableExtra("files");
            doScan();
        }
    }

    public final void doScan() {
        scanMusicTask = new ScanMusicTask();
        scanMusicTask.execute();
    }

    @Override
    public void onThemeChanged(View rootView) {
        super.onThemeChanged(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only while a scan is running and a scanner exists, and only a file-list scan
        // creates one. cancel(false) does not interrupt the worker thread.
        if (scanMusicTask != null && scanner != null && !canBack) {
            scanner.cancel();
            scanMusicTask.cancel(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan_btn && canBack) {
            // The button text tells the two states apart: after a finished scan it reads
            // scan_finish and closes the activity; otherwise it starts a scan.
            if (mScanBtn.getText().toString().equals(getString(R.string.scan_finish))) {
                getActivity().finish();
            } else {
                doScan();
            }
        }
    }

    public boolean canBack() {
        return canBack;
    }

    public class ScanMusicTask extends AsyncTask<Void, String, Integer> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Cleared before the background work starts, so onClick and onDestroy already treat
            // the scan as running.
            canBack = false;
            mScanBtn.setText(getString(R.string.scan_tips));
            mScanResultInfo.setText("");
            Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
            scanning.startAnimation(rotate);
        }

        @Override
        public Integer doInBackground(Void... params) {
            if (files == null) {
                return MusicManager.getInstance().scanMusics(getContext()).count;
            } else {
                scanner = new MusicScanner(getContext());
                // The scanner reports each file, and publishProgress sends its name to
                // onProgressUpdate on the UI thread.
                scanner.setListener(file -> publishProgress(file.getName()));
                return scanner.scan(files);
            }
        }

        @Override
        public void onPostExecute(Integer integer) {
            // A scan that ends after detachment skips all view and resource work.
            if (!isAdded()) return;
            scanning.clearAnimation();
            canBack = true;
            // Enables the custom-scan item again after progress updates disabled it.
            toolbar.getMenu().findItem(R.id.right_action).setEnabled(true);
            scanBtnText = getString(R.string.scan_finish);
            mScanBtn.setText(scanBtnText);
            scanResultInfoText = getString(R.string.scan_result_info, integer);
            mScanResultInfo.setText(scanResultInfoText);
            // Tells listeners of this action to reload the library after the scan.
            getContext().sendBroadcast(new Intent("com.cytevia.greenmusic.RELOAD_MUSIC"));
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Keeps the custom-scan item disabled while file names are still arriving.
            toolbar.getMenu().findItem(R.id.right_action).setEnabled(false);
            mScanResultInfo.setText(values[0]);
        }
    }
}
