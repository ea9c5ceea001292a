package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the text at the request's name on a background thread and posts it to the request's
 * callback on the main thread; a failed download posts nothing.
 */
public class BannerCheckTask implements Runnable {
    public final BitmapRequest request;

    public BannerCheckTask(BitmapRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.name).openConnection();
            InputStream stream = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            stream.close();
            // The body is decoded as UTF-8 whatever charset the response declares, and the result
            // is posted to the main-thread handler.
            request.resourceHelper.handler.post(new CallbackDispatcher(request, out.toString("UTF-8")));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
