package lib.data.cache;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the main-thread handler that background results are posted on.
 */
public class ResourceHelper {
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
}
