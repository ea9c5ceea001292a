/*
 * Sizes a header image view and fills it with a downsampled copy of the other_apps_bg drawable,
 * and is meant to run once the views have been measured. In portrait the image view is made square
 * from its measured width; in landscape it takes the layout's height. A quarter of the stored
 * screen size is the target for decoding. A second runnable posted to the image view then copies
 * the image's final height onto the layout and shows the layout, in portrait only.
 */
package app.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import albetra.core.MainActivity;
import albetra.rabbit_bunny.avatarsmaker.R;

public class BackgroundImageLoader implements Runnable {

    /**
     * Held activity, used for its resources and orientation and to skip work once it is finishing.
     */
    public final Activity activity;
    public final ImageView imageView;
    public final RelativeLayout layout;

    public BackgroundImageLoader(final Activity activity, final ImageView imageView, final RelativeLayout layout) {
        this.activity = activity;
        this.imageView = imageView;
        this.layout = layout;
    }

    @Override
    public void run() {
        // Skips everything if the activity is already closing, so no view is resized or filled
        // after the screen is going away.
        if (activity.isFinishing()) return;
        // Делаем высоту изображения равной его ширине в портретном режиме
        // В ландшафтном устанавливаем высоту в соответствии с layout
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //noinspection SuspiciousNameCombination
            int height = imageView.getWidth();
            // Uses FrameLayout params, so the image view's parent is expected to be a FrameLayout;
            // for example, a measured width of 1080 gives a 1080x1080 view.
            imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else
            imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layout.getHeight()));
        // Made visible before decoding, so the view still shows at its new size if decoding fails.
        imageView.setVisibility(View.VISIBLE);
        try {
            // Создаём опции загрузки изображения
            BitmapFactory.Options options = AvatarImageUtils.decodeBitmapBounds(activity.getResources(), R.drawable.other_apps_bg);
            // A fresh options object is used for the real decode, so only the sample size carries
            // over from the bounds-only pass.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Вычисляем уменьшение разрешения изображения при загрузке на основании текущего разрешения экрана
            opts.inSampleSize = AvatarImageUtils.calculateInSampleSize(options, MainActivity.screenWidth / 4, MainActivity.screenHeight / 4);
            // Загружаем изображение
            Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.other_apps_bg, opts);
            imageView.setImageBitmap(bmp);
        } catch (OutOfMemoryError err) {
            // On OutOfMemoryError the stack trace is printed and the view keeps no bitmap, but the
            // posted sizing below still runs.
            err.printStackTrace();
        }
        // Posted so the height is read only after the new layout params have had a chance to take
        // effect, rather than from the old measurement.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                // Проверяем ориентацию еще раз
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // The layout gets the image's height, so in portrait both are square and
                    // equal; in landscape the layout is neither resized nor made visible here.
                    layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageView.getHeight()));
                    layout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
