package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the loader's image and hands it, or null on failure, to the loader's callback on this
 * background thread.
 */
public class BitmapLoadTask implements Runnable {
    public final BitmapLoader loader;

    public BitmapLoadTask(BitmapLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(loader.url).openConnection();
            InputStream stream = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, and the callback receives that
            // null just as it would after a failed download.
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // This is reached on every path after disconnect and runs on the background thread, so the
        // callback must post to the main thread before it touches views.
        loader.callback.onBitmapLoaded(bitmap);
    }
}
