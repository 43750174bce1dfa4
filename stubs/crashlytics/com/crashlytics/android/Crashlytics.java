package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics kit, which no registry serves: an exception it is given is written
 * to the Android log instead of being sent to a crash reporting service.
 */
public class Crashlytics {
  private static final String TAG = "Crashlytics";

  public static void logException(Throwable throwable) {
    Log.e(TAG, "Logged exception", throwable);
  }
}
