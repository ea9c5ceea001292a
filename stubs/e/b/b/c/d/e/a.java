// Stand-in for Google Play Billing's client helpers: reads the response code and debug message from a service answer, and logs.
package e.b.b.c.d.e;

import android.os.Bundle;
import android.util.Log;

public final class a {
    /** The number of threads the client runs service calls on. */
    public static final int a = 4;

    /**
     * The response code of a service answer; an answer with none is OK, a missing answer an error.
     */
    public static int a(Bundle bundle, String tag) {
        if (bundle == null) {
            f(tag, "Unexpected null bundle received!");
            return 6;
        }
        return bundle.getInt("RESPONSE_CODE", 0);
    }

    /**
     * The debug message of a service answer, empty when it has none.
     */
    public static String d(Bundle bundle, String tag) {
        if (bundle == null) {
            return "";
        }
        String message = bundle.getString("DEBUG_MESSAGE");
        return message == null ? "" : message;
    }

    public static void e(String tag, String message) {
        Log.i(tag, message);
    }

    public static void f(String tag, String message) {
        Log.w(tag, message);
    }
}
