package athena.sdk.core.log;

import android.util.Log;

/**
 * STAND-IN for the analytics SDK, which is not served anywhere here: its log, written to logcat.
 */
public final class Logger {
    public static final Logger LOG = new Logger();

    private Logger() {
    }

    /**
     * logcat needs no set-up.
     */
    public static void init() {
    }

    public void d(String msg) {
        Log.d("Athena", msg);
    }

    public void e(String msg) {
        Log.e("Athena", msg);
    }
}
