/*
 * Turns the current avatar into a wallpaper candidate. The parts are composed at screen size and
 * the result is written as a PNG in the app cache, then that file is handed to the image cropper.
 * A failure to create the file, compose the bitmap or write it shows the wallpaper-not-set toast
 * and returns before the cropper opens.
 */
package app.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import albetra.core.MainActivity;
import albetra.rabbit_bunny.avatarsmaker.R;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WallpaperSetClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public WallpaperSetClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity mainActivity = this.activity;
        // The fixed file name means each click overwrites the previously cached wallpaper.
        File wallpaperFile = new File(mainActivity.getCacheDir(), "wallpaper.png");
        if (!wallpaperFile.exists()) {
            try {
                // createNewFile also returns false when the file already exists by then, and that
                // case is handled as a failure too.
                if (!wallpaperFile.createNewFile()) {
                    Toast.makeText(mainActivity.getApplicationContext(), R.string.wallpaper_was_not_set, Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(mainActivity.getApplicationContext(), R.string.wallpaper_was_not_set, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Composed at the stored screen width, height and orientation, so the cropper starts from
        // a screen-sized image.
        Bitmap result = AvatarImageUtils.composeAvatar(mainActivity, mainActivity.imageParts, MainActivity.screenWidth, MainActivity.screenHeight, MainActivity.screenOrientation);
        if (result == null) {
            Toast.makeText(mainActivity, R.string.wallpaper_was_not_set, Toast.LENGTH_LONG).show();
            return;
        }
        FileOutputStream out = null;
        try {
            // Opening a FileOutputStream truncates the existing file, so bytes from a larger
            // earlier image do not remain.
            out = new FileOutputStream(wallpaperFile);
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
            try {
                out.flush();
                out.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
        } catch (IOException | NullPointerException writeError) {
            writeError.printStackTrace();
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            Toast.makeText(mainActivity, R.string.wallpaper_was_not_set, Toast.LENGTH_LONG).show();
            return;
        } catch (Throwable th) {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            throw th;
        }
        CropImage.ActivityBuilder cropImageActivityBuilder = CropImage.activity(Uri.fromFile(wallpaperFile));
        // Fixes the crop frame at a 16:9 aspect ratio.
        cropImageActivityBuilder.setAspectRatio(16, 9);
        int orientation = MainActivity.screenOrientation;
        // Portrait uses screenWidth and every other orientation uses screenHeight; for example
        // screenWidth 1080 in portrait requests 1080x1080.
        int cropSize = orientation == Configuration.ORIENTATION_PORTRAIT ? MainActivity.screenWidth : MainActivity.screenHeight;
        cropImageActivityBuilder.setRequestedSize(cropSize, cropSize);
        // Opens the cropper for the cached file, with mainActivity receiving its result.
        cropImageActivityBuilder.start(mainActivity);
    }
}
