/*
 * Lets the user save the recorded video by a path that depends on the Android version. On Android
 * 10 (Q) and later, it opens the system folder picker with request code 108. On older versions it
 * needs the write-storage permission: with it, the video at the activity's videoPath is saved
 * straight to the gallery; without it, the permission is requested with code 102.
 */
package app.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import albetra.core.MainActivity;

public class FolderPickerClick implements View.OnClickListener {

    public final MainActivity activity;

    public FolderPickerClick(MainActivity anActivity) {
        activity = anActivity;
    }

    @Override
    public void onClick(View v) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // The persistable grant lets the chosen folder be kept in use after the activity
            // result arrives.
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            // 108 must match the request code the activity checks in its result handling.
            activity.startActivityForResult(intent, 108);
            return;
        }
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            AvatarImageUtils.saveVideoToGallery(activity, activity.videoPath);
        else ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
    }
}
