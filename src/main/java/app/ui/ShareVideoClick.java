package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import albetra.core.MainActivity;
import albetra.rabbit_bunny.avatarsmaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShareVideoClick implements View.OnClickListener {

    public final MainActivity activity;

    public ShareVideoClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String filePath = activity.videoPath;
        File fileForShareIn = new File(filePath);
        // Создаём копию файла в кэше и открываем для доступа из других приложений
        File fileForShareOut = new File(activity.getCacheDir(), "shared");
        if(!fileForShareOut.exists())
            fileForShareOut.mkdirs();
        // A fixed name means each share replaces the previous copy rather than adding new files.
        fileForShareOut = new File(fileForShareOut, "shared_files.mp4");
        FileOutputStream out = null;
        // На основе этой копии создаём новый объект Intent и открываем окно "поделиться"
        try {
            // The result is ignored: the output stream below creates or truncates the file either
            // way.
            fileForShareOut.createNewFile();
            out = new FileOutputStream(fileForShareOut);
            InputStream in = new FileInputStream(fileForShareIn);
            byte[] buf = new byte[1024];
            int len;
            // Создаём копию файла в кэше
            while ((len = in.read(buf)) > 0)
                out.write(buf, 0, len);
            in.close();
            // Получаем ссылку, которая будет отправлена в другие приложения
            Uri sharedUri = FileProvider.getUriForFile(activity, "albetra.rabbit_bunny.avatarsmaker.provider", fileForShareOut);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, sharedUri);
            // The share_text format gets three arguments: the app tag, the developer tag and the
            // application id strings.
            shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text,
                    activity.getString(R.string.app_tag), activity.getString(R.string.developer_tag),
                    activity.getString(R.string.application_id)));
            // The read grant lets the receiving app open the content URI without any storage
            // permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(shareIntent);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Закрываем поток для закрытия файла
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
