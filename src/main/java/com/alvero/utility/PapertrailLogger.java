package com.alvero.utility;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Remote log for problems found in menu data (see WTRMenuItem.getValidOptions). Lines are written
 * one at a time on its own executor, through LogRunnable. No log host is set up for this build,
 * so the lines go to the device log under the tag "Papertrail".
 */
public final class PapertrailLogger {

    private static final String TAG = "Papertrail";

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static class InstanceHolder {
        public static final PapertrailLogger INSTANCE = new PapertrailLogger();
    }

    private PapertrailLogger() {
    }

    public void log(String message) {
        Log.w(TAG, message);
    }
}
