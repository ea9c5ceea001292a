/*
 * Shows a short frame animation centred on a given point. The ImageView is moved, made visible and
 * has its AnimationDrawable background started, then is removed from activity.parentLayout 500 ms
 * later.
 */
package app.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import albetra.core.MainActivity;

public class ImageAnimationTask implements Runnable {
    public final MainActivity activity;
    public final ImageView imageView;
    public final int targetX;
    public final int targetY;

    public ImageAnimationTask(MainActivity activity, ImageView imageView, int targetX, int targetY) {
        this.activity = activity;
        this.imageView = imageView;
        this.targetX = targetX;
        this.targetY = targetY;
    }

    @Override
    public void run() {
        // Center the ImageView at the target coordinates
        imageView.setX(targetX - imageView.getWidth() / 2.0f);
        // Subtracting half the size puts the view's centre on the target. For example, a 100x60
        // view aimed at (300, 200) gets x 250 and y 170.
        imageView.setY(targetY - imageView.getHeight() / 2.0f);
        imageView.setVisibility(View.VISIBLE);

        // Start the frame-by-frame animation
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        // The view's background must be an AnimationDrawable, or the cast above throws
        // ClassCastException.
        animationDrawable.start();

        // After 500ms, remove the view from its parent
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.parentLayout.removeView(imageView);
            }
        }, 500);
    }
}
