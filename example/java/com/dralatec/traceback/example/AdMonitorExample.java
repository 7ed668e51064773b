/*
 * Drives one pass through each ad flow under Robolectric with a StandInAgent as the host. Each
 * step either fires an integration event on the agent with the ad's view (and its activity, for
 * full-screen ads) or calls an SDK listener directly. The main looper is idled after each display
 * so that work the connectors posted runs before the next interaction. Both connectors share the
 * one agent, so its recorded events and errors cover both. Nothing is asserted; the printed output
 * is the result.
 */
package com.dralatec.traceback.example;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;
import android.widget.TextView;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialActivity;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyZone;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.StandInAgent;
import com.dralatec.traceback.integrations.adcolony.TracebackAdColony;
import com.dralatec.traceback.integrations.admob.TracebackAdMob;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Does the agent's part: starts both connectors, shows ads and prints what the connectors send. */
@RunWith(RobolectricTestRunner.class)
public class AdMonitorExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInAgent agent = new StandInAgent();
        new TracebackAdColony(app, agent).initialize();
        // Both connectors are initialized before any event is fired, on the same agent, so the
        // event list below holds what each of them sent.
        new TracebackAdMob(app, agent).initialize();

        // AdColony rewarded interstitial: displayed, clicked, rewarded, closed
        AdColony.configure(new AdColonyAppOptions(), new AdColonyZone("vz-rewarded", true));
        AdColonyInterstitial ad = new AdColonyInterstitial("vz-rewarded", new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
            }
        });
        AdColonyInterstitialActivity.pending = ad;
        AdColonyInterstitialActivity adColonyActivity = Robolectric.buildActivity(AdColonyInterstitialActivity.class).setup().get();
        // The AdColony activity is passed along with a WebView built on it, so this display
        // carries both the view and its activity.
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED, new JSONObject(), new WebView(adColonyActivity), adColonyActivity);
        // Runs the tasks the connectors posted while handling the display, so the listener calls
        // below go through whatever they installed.
        ShadowLooper.idleMainLooper();
        // getListener returns the listener the ad holds now, which the AdColony connector may have
        // replaced with its wrapper, so the click passes through that wrapper.
        ad.getListener().onClicked(ad);
        // Likewise the reward of 10 "coins" goes to the current global reward listener, which the
        // connector wraps once.
        AdColony.getRewardListener().onReward(new AdColonyReward(10, "coins"));
        // The close event names no view or activity.
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_CLOSED, new JSONObject());

        // AdMob interstitial in an AdActivity: displayed, clicked, closed
        AdActivity adActivity = Robolectric.buildActivity(AdActivity.class).setup().get();
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED, new JSONObject(), new WebView(adActivity), adActivity);
        ShadowLooper.idleMainLooper();
        // The click names only the web view, without the activity.
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_CLICKED, new JSONObject(), new WebView(adActivity));
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_CLOSED, new JSONObject());

        // AdMob banner, publisher banner and native express ad: displayed, then the user leaves the app
        for (BaseAdView banner : new BaseAdView[] {new AdView(app), new PublisherAdView(app), new NativeExpressAdView(app)}) {
            // Gives each banner a distinct unit id built from its class, e.g. "unit-AdView" for
            // the first.
            banner.setAdUnitId("unit-" + banner.getClass().getSimpleName());
            banner.setAdListener(new AdListener() {
            });
            // The banner's first child, not the banner itself, is passed as the displayed view.
            agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED, new JSONObject(), banner.getChildAt(0));
            ShadowLooper.idleMainLooper();
            banner.getAdListener().onAdLeftApplication();
            // Advancing the main looper by 250 ms lets delayed work from leaving the app run; the
            // connector test expects a banner click event only after such a wait.
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        }

        // AdMob native content ad: shown, then its headline clicked
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NativeContentAdView nativeAd = new NativeContentAdView(host);
        TextView headline = new TextView(host);
        nativeAd.addView(headline);
        nativeAd.setHeadlineView(headline);
        nativeAd.addView(new TextView(host));
        // In the connector test, ad data holding only a headline is not reported as a displayed
        // native ad, so this ad may send no display event.
        nativeAd.setNativeAd(new NativeAd(new JSONObject().put("headline", "Running shoes")));
        // The ad is attached as content first, since the connector test shows that a detached
        // native view is not reported.
        host.setContentView(nativeAd);
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED, new JSONObject(), nativeAd);
        ShadowLooper.idleMainLooper();
        headline.performClick();
        ShadowLooper.idleMainLooper();

        // Events print in the order the connectors sent them, followed by any errors the agent
        // recorded.
        for (StandInAgent.SentEvent event : agent.getSentEvents()) {
            System.out.println("event " + event.name + " " + event.data);
        }
        for (String error : agent.getErrors()) {
            System.out.println("error " + error);
        }
    }
}
