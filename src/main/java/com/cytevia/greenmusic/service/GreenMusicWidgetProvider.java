/*
 * Home-screen widget provider that forwards lifecycle events. Each update starts
 * MusicPlaybackService with the appwidget flag and an update event. Disabling, which happens once
 * the last widget instance is gone, broadcasts NOTIFY_EXIT.
 */
package com.cytevia.greenmusic.service;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面小组件
 */

public class GreenMusicWidgetProvider extends AppWidgetProvider {


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        final Intent i = new Intent(context, MusicPlaybackService.class);
        i.putExtra("flag_appwidget", true);
        i.putExtra("flag_appwidget_event", "flag_appwidget_event_update");
        context.startService(i);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        context.sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_EXIT"));
    }
}
