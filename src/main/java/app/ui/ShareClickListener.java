/*
 * Renders the current avatar parts into one bitmap at the stored screen size and orientation,
 * writes it as a PNG into a "shared" folder in the cache directory, and sends it through an
 * ACTION_SEND intent. The file is exposed as a content URI from FileProvider together with a share
 * text built from string resources. Failures are caught and printed, so a tap never ends in a
 * crash from these exceptions.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import albetra.core.MainActivity;
import albetra.core.model.ImagePart;
import albetra.rabbit_bunny.avatarsmaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ShareClickListener implements View.OnClickListener {

  public final MainActivity activity;

  public ShareClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {

    List<ImagePart> imageParts = activity.imageParts;
    int width = MainActivity.screenWidth;
    int height = MainActivity.screenHeight;
    int mOrientation = MainActivity.screenOrientation;

    // The folder is created on the first share; later shares overwrite the same file.
    File sharedDir = new File(activity.getCacheDir(), "shared");

    if (!sharedDir.exists()) {
      sharedDir.mkdirs();
    }

    final File file = new File(sharedDir, "shared_files.png");

    FileOutputStream stream = null;

    Bitmap bitmap = AvatarImageUtils.composeAvatar(activity, imageParts, width, height, mOrientation);

    try {

      stream = new FileOutputStream(file);

      // PNG is lossless, so the quality value 100 does not change the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

      // The authority must match the provider declared for the app, or getUriForFile throws.
      Uri uri =
          FileProvider.getUriForFile(
              activity,
              "albetra.rabbit_bunny.avatarsmaker.provider",
              file);

      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND);
      shareIntent.setType("image/png");
      shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
      shareIntent.putExtra(
          Intent.EXTRA_TEXT,
          activity.getString(
              R.string.share_text,
              activity.getString(R.string.app_tag),
              activity.getString(R.string.developer_tag),
              activity.getString(R.string.application_id)));
      // Lets the receiving app read the content URI without holding storage permission.
      shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

      // When no app can handle the intent, the error is printed and the click does nothing more.
      try {
        activity.startActivity(shareIntent);
      } catch (ActivityNotFoundException e) {
        e.printStackTrace();
      }

    } catch (IOException | NullPointerException e) {
      e.printStackTrace();
    } finally {
      try {
        // stream is still null when opening the file failed, so there is nothing to close.
        if (stream != null) {
          stream.flush();
          stream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
