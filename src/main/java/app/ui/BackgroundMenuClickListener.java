package app.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import albetra.core.MainActivity;
import albetra.rabbit_bunny.avatarsmaker.R;

/**
 * The image background popup: the first item opens the gallery, the second the camera, each once
 * its permission is granted; onRequestPermissionsResult continues a granted request (103 storage,
 * 105 camera).
 */
public class BackgroundMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;

    public BackgroundMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_gallery) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                activity.openGallery();
            } else {
                // The code 103 must match the storage branch of onRequestPermissionsResult, which
                // opens the gallery once the permission is granted.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
            }
        } else if (item.getItemId() == R.id.menu_camera) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                activity.openCamera();
            } else {
                // The code 105 must likewise match the camera branch there.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 105);
            }
        }
        // Every item counts as consumed, including ids other than these two, which then do
        // nothing.
        return true;
    }
}
