// Stand-in for the UserVoice Android SDK's UserVoice, a support service: no contact screen is
// opened; the configuration of the last contact request is kept for getContactUsConfig().
package com.uservoice.uservoicesdk;

import android.content.Context;

public class UserVoice {
    private static Config sConfig;
    private static Config sContactUsConfig;

    public static void init(Config config, Context context) {
        sConfig = config;
    }

    public static void launchContactUs(Context context) {
        sContactUsConfig = sConfig;
    }

    /** The Config in force at the last launchContactUs, or null if none was launched. */
    public static Config getContactUsConfig() {
        return sContactUsConfig;
    }
}
