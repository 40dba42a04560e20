/*
 * Shows the about screen. It has a green top bar whose back label reads the about title, and
 * listeners for the back and comment taps. It also shows the installed app's version name, read
 * from PackageManager.
 */
package com.cytevia.music.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.activity.BaseActivity;

public class AboutActivity extends BaseActivity {

  TextView returnBackView; // 返回按钮

  private void initViews() {
    returnBackView = (TextView) findViewById(R.id.return_back);
    findViewById(R.id.nav_top).setBackgroundColor(ContextCompat.getColor(this, R.color.green));

    returnBackView.setText(getString(R.string.about_title));
    returnBackView.setOnClickListener(new AboutBackListener(this));

    // 评论
    findViewById(R.id.comment).setOnClickListener(new AboutCommentListener(this));
    // 获取版本名称
    try {
      // No flags: only versionName is read. -1 set MATCH_FACTORY_ONLY too, which an installed app
      // never matches.
      String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
      ((TextView) findViewById(R.id.version_name)).setText(versionName);
    } catch (PackageManager.NameNotFoundException e) {
      // If the package lookup fails, the version view keeps whatever text the layout gave it, and
      // only the stack trace is logged.
      e.printStackTrace();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    // initViews has to run after setContentView, because every findViewById inside it looks up
    // views in activity_about.
    initViews();
  }
}
