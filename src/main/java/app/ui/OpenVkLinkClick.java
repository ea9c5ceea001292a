/*
 * Opens the vk_url string resource in a browsable app when its view is clicked. If no app can
 * handle the link, a long error toast is shown instead of starting anything.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import albetra.core.MainActivity;
import albetra.rabbit_bunny.avatarsmaker.R;

public class OpenVkLinkClick implements View.OnClickListener {

    public final MainActivity activity;

    public OpenVkLinkClick(MainActivity anActivity) {
        activity = anActivity;
    }

    @Override
    public void onClick(View v) {
        openVkLink(activity);
    }

    // Метод открытия ссылки ВКонтакте
    private static void openVkLink(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // CATEGORY_BROWSABLE limits the match to apps that accept links opened from a browser
        // context.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri data = Uri.parse(context.getString(R.string.vk_url));
        intent.setData(data);
        // resolveActivity checks for a handler first, because startActivity with none would throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(intent);
        else Toast.makeText(context, R.string.error_browser, Toast.LENGTH_LONG).show();
    }
}
