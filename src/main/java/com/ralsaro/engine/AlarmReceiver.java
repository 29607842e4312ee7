/*
 * Runs when the downloader's alarm broadcast arrives and asks the expansion downloader library to
 * restart its service if downloads are still needed, naming ExpansionDownloaderActivity as the
 * activity class.
 */
package com.ralsaro.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Restarts the expansion download service when its alarm fires.
 */
public class AlarmReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent,
            		ExpansionDownloaderActivity.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A package lookup failure is only logged, and the broadcast is otherwise dropped.
            e.printStackTrace();
        }
    }
}
