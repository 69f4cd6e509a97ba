/*
 * Fans the Chartboost SDK's callbacks out to placement objects that register through the
 * add_generic_delegate overloads and leave through remove_generic_delegate. The overload, and so
 * the set that changes, is chosen by the argument's static type. Interstitial and rewarded video
 * events go to separate sets, and more-apps events go through the interstitial handlers, so they
 * reach the same delegates as interstitials. No callback filters by location here, so every
 * delegate of a kind hears every location's events.
 */
package com.drarotra;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The one delegate given to the Chartboost SDK. It passes each SDK callback on to every registered
 * placement delegate of the matching kind; each of those checks the location itself.
 */
public class ChartboostListener extends ChartboostDelegate
{
	/**
	 * Each callback walks a snapshot of the set, so a delegate may remove itself while it is
	 * being called. Adding a registered delegate again has no effect.
	 */
	private CopyOnWriteArraySet<GCChartboostInterstitialDelegate> m_interstitial_delegates = new CopyOnWriteArraySet<GCChartboostInterstitialDelegate>();
	/**
	 * An object that implements both delegate interfaces has to be added to each set separately to
	 * hear both kinds of event.
	 */
	private CopyOnWriteArraySet<GCChartboostIncentivizedDelegate> m_incentivized_delegates = new CopyOnWriteArraySet<GCChartboostIncentivizedDelegate>();

	public void add_generic_delegate(GCChartboostInterstitialDelegate delegate) { m_interstitial_delegates.add(delegate); }
	public void remove_generic_delegate(GCChartboostInterstitialDelegate delegate) { m_interstitial_delegates.remove(delegate); }
	public void add_generic_delegate(GCChartboostIncentivizedDelegate delegate) { m_incentivized_delegates.add(delegate); }
	public void remove_generic_delegate(GCChartboostIncentivizedDelegate delegate) { m_incentivized_delegates.remove(delegate); }

	// Interstitials and more-apps placements share the interstitial delegates.
	@Override
	public void didCacheInterstitial(String location)
	{
		// With no registered delegates the event is silently dropped.
		for (GCChartboostInterstitialDelegate delegate : m_interstitial_delegates) delegate.interstitial_loaded(location);
	}

	@Override
	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
	{
		// The SDK's error reaches only this log; delegates learn just the location that failed.
		Logger.log(Logger.LOG_LEVEL.DEBUG, "ChartboostListener didFailToLoadInterstitial " + location + ": " + error);
		for (GCChartboostInterstitialDelegate delegate : m_interstitial_delegates) delegate.interstitial_failed_to_load(location);
	}

	@Override
	public void didDisplayInterstitial(String location)
	{
		for (GCChartboostInterstitialDelegate delegate : m_interstitial_delegates) delegate.interstitial_shown(location);
	}

	@Override
	public void didClickInterstitial(String location)
	{
		for (GCChartboostInterstitialDelegate delegate : m_interstitial_delegates) delegate.interstitial_clicked(location);
	}

	@Override
	public void didDismissInterstitial(String location)
	{
		for (GCChartboostInterstitialDelegate delegate : m_interstitial_delegates) delegate.interstitial_closed(location);
	}

	@Override
	public void didCacheMoreApps(String location)
	{
		didCacheInterstitial(location);
	}

	@Override
	public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error)
	{
		// Because this forwards, a more-apps failure is logged with the didFailToLoadInterstitial
		// text.
		didFailToLoadInterstitial(location, error);
	}

	@Override
	public void didDisplayMoreApps(String location)
	{
		didDisplayInterstitial(location);
	}

	@Override
	public void didClickMoreApps(String location)
	{
		didClickInterstitial(location);
	}

	@Override
	public void didDismissMoreApps(String location)
	{
		didDismissInterstitial(location);
	}

	@Override
	public void didCacheRewardedVideo(String location)
	{
		for (GCChartboostIncentivizedDelegate delegate : m_incentivized_delegates) delegate.incentivized_loaded(location);
	}

	@Override
	public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "ChartboostListener didFailToLoadRewardedVideo " + location + ": " + error);
		for (GCChartboostIncentivizedDelegate delegate : m_incentivized_delegates) delegate.incentivized_failed_to_load(location);
	}

	@Override
	public void didDisplayRewardedVideo(String location)
	{
		for (GCChartboostIncentivizedDelegate delegate : m_incentivized_delegates) delegate.incentivized_shown(location);
	}

	@Override
	public void didClickRewardedVideo(String location)
	{
		for (GCChartboostIncentivizedDelegate delegate : m_incentivized_delegates) delegate.incentivized_clicked(location);
	}

	@Override
	public void didDismissRewardedVideo(String location)
	{
		for (GCChartboostIncentivizedDelegate delegate : m_incentivized_delegates) delegate.incentivized_closed(location);
	}

	@Override
	public void didCompleteRewardedVideo(String location, int reward)
	{
		// The reward amount is passed on exactly as the SDK's int, with no check of its sign or
		// size.
		for (GCChartboostIncentivizedDelegate delegate : m_incentivized_delegates) delegate.incentivized_reward_earned(location, reward);
	}
}
