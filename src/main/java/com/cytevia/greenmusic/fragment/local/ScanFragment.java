/*
 * Runs a music scan on a background task and shows its progress and result. The button starts a
 * library-wide scan through MusicManager, while onNewIntent with a "files" extra scans only those
 * files through MusicScanner, whose listener posts each file name as progress. While a scan runs,
 * canBack is false, so the button is ignored and the host can check canBack(). When it ends, the
 * button shows a finish label, the count is displayed and a RELOAD_MUSIC broadcast is sent. Both
 * texts are kept in fields of the retained instance, so a recreated view shows them again.
 */
package com.cytevia.greenmusic.fragment.local;

import android.content.Context;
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

import androidx.appcompat.widget.Toolbar;

import com.cytevia.greenmusic.activity.scan.ScanCustomActivity;
import com.cytevia.greenmusic.db.MusicManager;
import com.cytevia.greenmusic.fragment.BaseFragment;
import com.cytevia.greenmusic.service.MusicScanner;

import java.util.ArrayList;

/**
 * 扫描歌曲
 */
public class ScanFragment extends BaseFragment implements View.OnClickListener {

    public TextView mScanResultInfo;
    public ImageView scanning;
    public Button mScanBtn;

    public ScanMusicTask scanMusicTask;

    /**
     * False from onPreExecute until onPostExecute; it gates button clicks and the cancellation in
     * onDestroy.
     */
    public boolean canBack = true;

    public Toolbar toolbar;
    /**
     * These texts are saved only once a scan finishes, and onViewCreated puts them back.
     */
    public String scanBtnText;
    public String scanResultInfoText;

    // 自定义扫描
    public ArrayList files;
    /**
     * Created only for file-list scans; onDestroy cancels a running scan only when it exists.
     */
    public MusicScanner scanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131492929, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = (Toolbar) view.findViewById(2131296946);
        toolbar.setTitle(getString(2131820818));
        toolbar.setNavigationOnClickListener(v -> getActivity().finish());
        toolbar.inflateMenu(2131623942);
        toolbar.getMenu().findItem(2131296817).setTitle(getString(2131820661));
        toolbar.getMenu().findItem(2131296817).setIcon(2131230934);
        // The menu item opens ScanCustomActivity to choose files or folders.
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 2131296817:
                    startActivity(new Intent(getActivity(), ScanCustomActivity.class));
                    break;
            }

            return false;
        });

        scanning = (ImageView) view.findViewById(2131296840);
        mScanBtn = (Button) view.findViewById(2131296827);
        mScanResultInfo = (TextView) view.findViewById(2131296836);
        // A non-empty saved button text means a scan already finished, so the result is shown
        // again.
        if (!TextUtils.isEmpty(scanBtnText)) {
            mScanBtn.setText(scanBtnText);
            mScanResultInfo.setText(scanResultInfoText);
        }
        mScanBtn.setOnClickListener(this);
    }

    public void onNewIntent(Intent intent) {
        // Any intent carrying "files" starts a scan at once. Once set, the list is never cleared,
        // so later button scans also use it.
        if (intent.hasExtra("files")) {
            files = (ArrayList) intent.getSerializableExtra("files");
            doScan();
        }
    }

    public final void doScan() {
        // A new task is needed for each scan, because an AsyncTask instance can execute only once.
        scanMusicTask = new ScanMusicTask();
        scanMusicTask.execute();
    }

    public class ScanMusicTask extends AsyncTask<Void, String, Integer> {
        private Context appContext;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The application context is kept so onPostExecute can still broadcast after the
            // fragment has detached.
            appContext = getContext().getApplicationContext();
            canBack = false;
            mScanBtn.setText(getString(2131820858));
            mScanResultInfo.setText("");
            Animation animation = AnimationUtils.loadAnimation(getContext(), 2130772020);
            scanning.startAnimation(animation);
        }

        @Override
        public Integer doInBackground(Void... params) {
            int scanned = 0;
            if (files == null) {
                scanned = MusicManager.getInstance().scanMusics(getContext()).count;
            } else {
                scanner = new MusicScanner(getContext());
                // The listener runs on the worker thread; publishProgress moves each file name to
                // the UI thread.
                scanner.setListener(file -> publishProgress(file.getName()));
                scanned = scanner.scan(files);
            }

            return scanned;
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Only file-list scans publish progress, so only they disable the menu item while
            // running.
            toolbar.getMenu().findItem(2131296817).setEnabled(false);

            mScanResultInfo.setText(values[0]);
        }

        @Override
        public void onPostExecute(Integer scanned) {
            // If the fragment was detached, the views are skipped, but the reload broadcast is still sent.
            if (!isAdded()) {
                appContext.sendBroadcast(new Intent("com.cytevia.greenmusic.RELOAD_MUSIC"));
                return;
            }
            scanning.clearAnimation();
            canBack = true;
            toolbar.getMenu().findItem(2131296817).setEnabled(true);
            // onClick compares the button text with this string, which turns the button into a
            // finish control.
            scanBtnText = getString(2131820850);
            mScanBtn.setText(scanBtnText);

            scanResultInfoText = getString(2131820851, scanned);
            mScanResultInfo.setText(scanResultInfoText);

            getContext().sendBroadcast(new Intent("com.cytevia.greenmusic.RELOAD_MUSIC"));
        }
    }

    @Override
    public void onThemeChanged(View view) {
        super.onThemeChanged(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops only a file-list scan that is still running; a library-wide scan is left to
        // complete.
        if (scanMusicTask != null && scanner != null && !canBack) {
            scanner.cancel();
            scanMusicTask.cancel(false);
        }
    }

    public boolean canBack() {
        return canBack;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == 2131296827 && canBack) {
            // After a completed scan, the button closes the screen; otherwise it starts a scan.
            if (mScanBtn.getText().toString().equals(getString(2131820850))) {
                getActivity().finish();
            } else {
                doScan();
            }
        }
    }
}
