package app.ui;

import android.content.Intent;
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
        if (Build.VERSION.SDK_INT >= 29) {
            Intent open = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            open.addFlags(64);
            this.activity.startActivityForResult(open, 109);
        } else if (ContextCompat.checkSelfPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            MainActivity mainActivity = this.activity;
            int height = MainActivity.screenHeight;
            mainActivity.saveImage();
        } else {
            String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
            ActivityCompat.requestPermissions(this.activity, permissions, 101);
        }
    }
}
