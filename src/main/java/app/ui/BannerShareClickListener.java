/*
 * Opens the Play Store details page for the clicked banner item's package, adding fixed referrer
 * tracking parameters to the link.
 */
package app.ui;

import android.view.View;

import albetra.core.model.BannerItem;

public class BannerShareClickListener implements View.OnClickListener {
    public final BannerAdapter.BannerHolder holder;
    public final BannerItem item;

    public BannerShareClickListener(BannerAdapter.BannerHolder holder, BannerItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The referrer value is URL-encoded, so %3D and %26 decode to = and & inside the single
        // referrer query parameter.
        String playStoreUrl = new StringBuilder("https://play.google.com/store/apps/details?id=").append(item.getPackageName()).append("&referrer=utm_source%3D").append("rabbit_bunny").append("%26utm_medium%3Dgallery").toString();
        AvatarImageUtils.openInBrowser(holder.bannerImage.getContext(), playStoreUrl);
    }
}
