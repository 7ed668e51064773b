// Stand-in of the TraceBack agent's API (the host that loads the connectors): not the agent itself.
package com.dralatec.traceback;

import android.util.Log;

/** The agent's logging. */
public final class LogUtils {
    private LogUtils() {
    }

    public static void LogError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LogError(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void LogDebug(String tag, String message) {
        Log.d(tag, message);
    }
}
