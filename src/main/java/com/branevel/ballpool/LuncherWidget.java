package com.branevel.ballpool;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class LuncherWidget extends AppWidgetProvider {

    static RemoteViews buildUpdate(Context context, int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setOnClickPendingIntent(R.id.btn, getLaunchPendingIntent(context, appWidgetId));
        return views;
    }

    private static PendingIntent getLaunchPendingIntent(Context context, int appWidgetId) {
        Intent launchIntent = new Intent();
        // An explicit Main class plus the launcher category starts the game as it would from the
        // launcher icon.
        launchIntent.setClass(context, Main.class);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return PendingIntent.getActivity(context, 0,
                launchIntent, 0x10000000);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        // A single view set is built once and shared by all widget IDs; the -1 ID is passed
        // through but never read when building it.
        RemoteViews views = buildUpdate(context, -1);
        for (int i = 0; i < N; i++) {
            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }
    }
}
