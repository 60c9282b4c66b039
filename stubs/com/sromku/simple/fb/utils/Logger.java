// Stand-in for SimpleFacebook 2.x's utils.Logger: only its stack-trace switch.
package com.sromku.simple.fb.utils;

public class Logger {
    /**
     * Nothing in this stub reads this switch.
     */
    public static boolean DEBUG_WITH_STACKTRACE = false;
}
