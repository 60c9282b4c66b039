// Stand-in for Crashlytics 1.x (com.crashlytics.android.Crashlytics), a crash-report service:
// nothing is reported.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {
    public static void start(Context context) {
    }
}
