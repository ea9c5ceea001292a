/*
 * Handles the mediation SDK's banner events for the shared AdManager. A failed load schedules
 * another load of the manager's banner layout on the main thread after 30 seconds. A successful
 * load shows that layout and, when a callback is attached, hides the activity's own banner, raises
 * the ad container and posts a bottom margin update. Other events are ignored.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import albetra.core.MainActivity.MainActivityAdCallback;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import app.ui.BottomMarginUpdater;

public class AdBannerListener implements BannerListener
{
	public final AdManager manager;
	
	public AdBannerListener(AdManager manager)
	{
		super();
		this.manager = manager;
	}

	@Override
	public void onBannerAdLoadFailed(IronSourceError ironSourceError)
	{
		// Retry loading the banner after 30 seconds
		Handler handler = new Handler(Looper.getMainLooper());
		// The layout is read when the retry runs, not when it is scheduled, so a null layout at
		// that moment skips the load.
		handler.postDelayed(new Runnable(){
		     public void run(){
		    	// Get the Banner
					IronSourceBannerLayout bannerLayout = manager.bannerLayout;
				// Load the Banners
					if(bannerLayout != null)
						IronSource.loadBanner(bannerLayout);
				}
		}, 30000);
	}

	@Override
	public void onBannerAdScreenDismissed()
	{
	}

	@Override
	public void onBannerAdLeftApplication()
	{
	}

	@Override
	public void onBannerAdLoaded()
	{
		manager.bannerLayout.setVisibility(View.VISIBLE);
		if(manager.callback != null)
		{
			((MainActivityAdCallback)manager.callback).activity.appAdBanner.setVisibility(View.GONE);
			((MainActivityAdCallback)manager.callback).activity.adViewContainer.bringToFront();
			((MainActivityAdCallback)manager.callback).activity.adViewContainer.post(new BottomMarginUpdater(((MainActivityAdCallback)manager.callback).activity));
		}
		// Set even without a callback, so the flag reflects the loaded banner whether or not an
		// activity was attached.
		manager.bannerShown = true;
	}

	@Override
	public void onBannerAdScreenPresented()
	{
	}

	@Override
	public void onBannerAdClicked()
	{
	}
}
