/*
 * Sets up process-wide services when the application object is created, before any activity runs:
 * the shared image loader with default settings, and a screen-on receiver that stays registered
 * for the life of the process.
 */
package com.bririria.financeapp;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.bririria.financeapp.receiver.MonitorReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Initialises the image loader used by the home banner and registers MonitorReceiver for
 * screen-on, a broadcast that reaches only receivers registered in code.
 */
public class FinanceApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Universal Image Loader refuses to display images until init has run, so it is done here,
        // once per process.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        registerReceiver(new MonitorReceiver(), new IntentFilter(Intent.ACTION_SCREEN_ON));
    }
}
