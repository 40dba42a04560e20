/*
 * Forwards widget lifecycle events to playback. Disabling the last widget broadcasts NOTIFY_EXIT,
 * and each update starts MusicPlaybackService with flag_appwidget, so its onStartCommand passes
 * the update event to the widget controller.
 */
package com.cytevia.music.service;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class GreenMusicWidgetProvider extends AppWidgetProvider {

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Intent intent = new Intent("com.cytevia.greenmusic.NOTIFY_EXIT");
        context.sendBroadcast(intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Intent intent = new Intent(context, MusicPlaybackService.class);
        intent.putExtra("flag_appwidget", true);
        intent.putExtra("flag_appwidget_event", "flag_appwidget_event_update");
        context.startService(intent);
    }
}
