/*
 * Starts saving the composed image, choosing the storage route by Android version. On Q and later
 * the user picks a folder through the system document tree picker; on earlier versions the image
 * is saved at once when write permission is already held, and the permission is requested
 * otherwise. The outcomes return to the activity under request codes 109 and 101.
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

public class StoragePermissionClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public StoragePermissionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent open = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // Asks for a persistable grant so access to the chosen folder can be kept beyond this
            // single result.
            open.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            this.activity.startActivityForResult(open, 109);
        } else if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            MainActivity mainActivity = this.activity;
                mainActivity.saveImage();
        } else {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this.activity, permissions, 101);
        }
    }
}
