/*
 * Writes debug lines under the caller's tag with no on/off switch; a null message prints as null.
 */
package selrilia.log;

import android.util.Log;

/**
 * Log helper of the selrilia pieces.
 */
public class Logger2 {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
