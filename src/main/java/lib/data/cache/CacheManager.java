package lib.data.cache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Holds the background executor that image loads, renders and downloads run on.
 */
public class CacheManager {
    /**
     * At most three background tasks run at once, and the daemon threads do not keep the process
     * alive.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "background");
            thread.setDaemon(true);
            return thread;
        }
    });
}
