/*
 * Sets up the ad SDK and holds the interstitial and rewarded video listeners plus flags shared
 * with the banner listener. The constructor sets a metadata flag, initializes the SDK with the app
 * key from resources, then registers both listeners; the banner layout starts null. When a reward
 * or interstitial close arrives with no callback attached, it is recorded in pendingReward or
 * pendingInterstitial instead. A failed interstitial load is retried through the main-thread
 * handler after 30 seconds.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import albetra.core.MainActivity.MainActivityAdCallback;
import albetra.rabbit_bunny.avatarsmaker.R;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class AdManager
{
	public static AdManager instance;
	/**
	 * Marks an interstitial that closed while no callback was attached, so its return to the main
	 * screen did not happen.
	 */
	public boolean pendingInterstitial = false;
	public boolean bannerShown = false;
	/**
	 * Marks a reward earned while no callback was attached; nothing here clears it.
	 */
	public boolean pendingReward = false;
	public IronSourceBannerLayout bannerLayout;
	/**
	 * The listeners cast this to MainActivityAdCallback to reach the activity, so any other
	 * AdCallback implementation would throw ClassCastException there.
	 */
	public AdManager.AdCallback callback;
	
	/**
	 * Bound to the main looper so the delayed interstitial reload runs on the UI thread.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final RewardedVideoListener rewardedVideoListener = new RewardedVideoListener(){

		@Override
		public void onRewardedVideoAdOpened()
		{
		}

		@Override
		public void onRewardedVideoAdClosed()
		{
			
		}

		@Override
		public void onRewardedVideoAvailabilityChanged(boolean available)
		{
		}

		@Override
		public void onRewardedVideoAdStarted()
		{
		}

		@Override
		public void onRewardedVideoAdEnded()
		{
		}

		@Override
		public void onRewardedVideoAdRewarded(Placement placement)
		{
			// Without a callback, remember the reward for later
			if(callback != null)
			{
				callback.onReward();
			}
			else
				pendingReward = true;
		}

		@Override
		public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError)
		{
		}

		@Override
		public void onRewardedVideoAdClicked(Placement placement)
		{
		}
	};
	
  public final InterstitialListener interstitialListener = new InterstitialListener() {
    @Override
    public void onInterstitialAdReady()
    { }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError)
    {
    	// Each failure posts one more retry, so reloads repeat every 30 seconds until a load
    	// succeeds.
    	handler.postDelayed(reloadInterstitialTask, 30000);
    }

    @Override
    public void onInterstitialAdOpened()
    { }

    @Override
    public void onInterstitialAdClosed() {
      if(callback != null)
      {
      	((MainActivityAdCallback)callback).activity.goToMainScreen();
      }
      else
      	pendingInterstitial = true;
      	
      // Runs in both branches so a new interstitial starts loading as soon as the previous one
      // closes.
      IronSource.loadInterstitial();
    }

    @Override
    public void onInterstitialAdShowSucceeded()
    { }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError)
    { }

    @Override
    public void onInterstitialAdClicked()
    {}
  };
	
	public final Runnable reloadInterstitialTask = new Runnable()
	{
		@Override
		public void run()
		{
			IronSource.loadInterstitial();
		}
	};

	public AdManager(Activity activity)
	{
		super();
		
		// Set before init so the flag is in place when the SDK starts.
		IronSource.setMetaData("AdColony_COPPA","true");
		IronSource.init(activity, activity.getString(R.string.is_ad_app_key));
		IronSource.setInterstitialListener(interstitialListener);
		IronSource.setRewardedVideoListener(rewardedVideoListener);
		bannerLayout = null;
	}
	
	public static interface AdCallback
	{
		void onReward();
	}
}
