package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for Fabric, which no registry serves: it starts the kits it is given, which here only
 * means noting them in the Android log.
 */
public class Fabric {
  public static void with(Context context, Crashlytics... kits) {
    for (Crashlytics kit : kits) {
      Log.i("Fabric", "Started " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
    }
  }
}
