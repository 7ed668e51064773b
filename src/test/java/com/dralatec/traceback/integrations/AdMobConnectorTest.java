/*
 * Tests the AdMob connector under Robolectric against a fresh StandInAgent for each test. The
 * helpers show ads by building the views or activity an app would have, firing the agent's
 * integration events on them and idling the main looper. Each test then inspects the events the
 * agent recorded, by name and by ad type. The shared appCalls list, filled by the helpers'
 * listeners, checks that the app's own listeners still receive their callbacks after the connector
 * has wrapped them. Assertion messages carry the agent's recorded errors, so a failure shows what
 * the connector reported.
 */
package com.dralatec.traceback.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.StandInAgent;
import com.dralatec.traceback.integrations.admob.TracebackAdMob;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdMobConnectorTest {
    private StandInAgent agent;
    private Application app;
    /**
     * JUnit builds a new test object for each test, so this list starts empty every time.
     */
    private final List<String> appCalls = new ArrayList<>();

    /**
     * Runs before each test, so no events or listeners carry over from one test to the next.
     */
    @Before
    public void startConnector() {
        app = RuntimeEnvironment.getApplication();
        agent = new StandInAgent();
        new TracebackAdMob(app, agent).initialize();
    }

    /**
     * Returns the ad type of each sent event with this name, in send order. optInt yields 0 when
     * an event has no ad type, so such events still count toward the list's size.
     */
    private List<Integer> adTypesOf(String name) throws Exception {
        List<Integer> types = new ArrayList<>();
        for (StandInAgent.SentEvent event : agent.getSentEvents()) {
            if (event.name.equals(name)) {
                types.add(event.data.optInt(ConnectorAdListener.EVENT_KEY_AD_TYPE));
            }
        }
        return types;
    }

    private AdActivity showAdActivity(String adFormat) throws Exception {
        // The format extra decides which kind of full-screen ad the connector sees; a null format
        // is allowed, and the interstitial tests rely on it.
        Intent intent = new Intent(app, AdActivity.class).putExtra(AdActivity.EXTRA_AD_FORMAT, adFormat);
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        WebView webView = new WebView(activity);
        // Setting the web view as content attaches it to the activity's window before the display
        // fires.
        activity.setContentView(webView);
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED, new JSONObject(), webView, activity);
        // Runs work posted during the display, so any wrappers exist before the caller goes on.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    // The rewarded format's name is a hidden string, blank in this copy.
    private RewardedVideoAd showRewardedVideo() throws Exception {
        RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(app);
        // A dynamic proxy records each listener method name and returns null, which fits because
        // the listener methods called here return nothing.
        rewardedVideoAd.setRewardedVideoAdListener((RewardedVideoAdListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {RewardedVideoAdListener.class}, (proxy, method, args) -> {
                    appCalls.add(method.getName());
                    return null;
                }));
        // The listener is already set when the activity is shown, so it is in place when the
        // connector handles the display.
        showAdActivity("");
        return rewardedVideoAd;
    }

    /**
     * hostEvent is sent as the display's data, which lets a test tie a later click to this banner,
     * as the ad-hash test does.
     */
    private BaseAdView showBanner(BaseAdView adView, JSONObject hostEvent) {
        adView.setAdUnitId("unit-" + adView.getClass().getSimpleName());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                appCalls.add("left");
            }
        });
        // Fires the display on the ad view's first child rather than on the ad view itself.
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED, hostEvent, adView.getChildAt(0));
        ShadowLooper.idleMainLooper();
        return adView;
    }

    private NativeContentAdView nativeContentAd(Activity host, JSONObject assets) {
        NativeContentAdView adView = new NativeContentAdView(host);
        TextView headline = new TextView(host);
        // The headline's own click listener records "headline", which shows whether the app's
        // handler still runs once the connector hooks clicks.
        headline.setOnClickListener(view -> appCalls.add("headline"));
        adView.addView(headline);
        adView.setHeadlineView(headline);
        adView.addView(new TextView(host));
        adView.setNativeAd(new NativeAd(assets));
        return adView;
    }

    @Test
    public void initializeRegistersItsIntegrations() {
        assertEquals(1, agent.getActivityListeners().size());
        // two banner adapters, the express adapter and three native ad views
        assertEquals(6, agent.getViewListeners().size());
        assertTrue(agent.getRegisteredEvents().contains(ConnectorAdListener.EVENT_INTG_AD_CLICKED));
    }

    @Test
    public void interstitialActivityShownSendsDisplayed() throws Exception {
        showAdActivity(null);
        // The agent's errors become the failure message.
        assertTrue(agent.getErrors().toString(),
                adTypesOf(ConnectorAdListener.EVENT_AD_DISPLAYED).contains(Advertising.AdType.INTERSTITIAL.getValue()));
        // the banner adapters meet the interstitial's web view too: their climb stops at the window's root
        assertFalse(agent.getErrors().toString(), agent.getErrors().toString().contains("ViewRootImpl"));
        // A close after the display reports the same interstitial type.
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_CLOSED, new JSONObject());
        assertTrue(adTypesOf(ConnectorAdListener.EVENT_AD_CLOSED).contains(Advertising.AdType.INTERSTITIAL.getValue()));
    }

    @Test
    public void interstitialClickSendsClickEvent() throws Exception {
        showAdActivity(null);
        // The click carries a click URL but no view, yet it is expected to be typed as the
        // interstitial shown before it.
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_CLICKED,
                new JSONObject().put(ConnectorAdListener.EVENT_KEY_CLICK_URL, "https://ads.example/click"));
        // with the blank hidden prefixes every click URL takes dispatchClick's first branch
        assertTrue(adTypesOf(ConnectorAdListener.EVENT_I_CLICKED).contains(Advertising.AdType.INTERSTITIAL.getValue()));
    }

    @Test
    public void bannerShownSendsDisplayedAndKeepsAppListener() throws Exception {
        BaseAdView adView = showBanner(new AdView(app), new JSONObject());
        assertTrue(agent.getErrors().toString(),
                adTypesOf(ConnectorAdListener.EVENT_AD_DISPLAYED).contains(Advertising.AdType.BANNER.getValue()));
        // Calls the listener now set on the ad view, as the SDK would; the app's handler must be
        // reached exactly once.
        adView.getAdListener().onAdLeftApplication();
        assertEquals(List.of("left"), appCalls);
        // The class name shows that the connector replaced the app's listener with its forwarder.
        assertTrue(adView.getAdListener().getClass().getName().contains("AdListenerForwarder"));
    }

    @Test
    public void rewardedVideoSendsStartedCompletedAndReward() throws Exception {
        RewardedVideoAd rewardedVideoAd = showRewardedVideo();
        rewardedVideoAd.getRewardedVideoAdListener().onRewardedVideoStarted();
        // Only started and rewarded are called, yet a completed event is expected, so the reward
        // is what produces it.
        rewardedVideoAd.getRewardedVideoAdListener().onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return "lives";
            }

            @Override
            public int getAmount() {
                return 3;
            }
        });
        assertTrue(adTypesOf(ConnectorAdListener.EVENT_VIDEO_STARTED).contains(Advertising.AdType.REWARDED_VIDEO.getValue()));
        assertTrue(adTypesOf(ConnectorAdListener.EVENT_VIDEO_COMPLETED).contains(Advertising.AdType.REWARDED_VIDEO.getValue()));
        // The rewarded event is the last one sent, carrying the amount 3 and the type "lives" from
        // the RewardItem above.
        JSONObject rewarded = agent.getSentEvents().get(agent.getSentEvents().size() - 1).data;
        assertEquals(3, rewarded.getInt(ConnectorAdListener.EVENT_KEY_REWARD));
        assertEquals("lives", rewarded.getString(ConnectorAdListener.EVENT_KEY_REWARD_TYPE));
        // Both calls reached the app's proxy listener, in the same order.
        assertEquals(List.of("onRewardedVideoStarted", "onRewarded"), appCalls);
    }

    @Test
    public void closeBeforeTheRewardIsASkipOnlyForARewardedVideo() throws Exception {
        showAdActivity("interstitial");
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_CLOSED, new JSONObject());
        // Closing an interstitial yields no skipped event.
        assertEquals(0, adTypesOf(ConnectorAdListener.EVENT_VIDEO_SKIPPED).size());
        showRewardedVideo();
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_CLOSED, new JSONObject());
        // Closing the rewarded video before any reward yields exactly one skip, typed as rewarded
        // video; the earlier interstitial close added none.
        assertEquals(List.of(Advertising.AdType.REWARDED_VIDEO.getValue()), adTypesOf(ConnectorAdListener.EVENT_VIDEO_SKIPPED));
    }

    @Test
    public void impressionExtraWithAnAdUrlIsSentOnceAfterTheDisplayAndJoinsTheClose() throws Exception {
        showAdActivity(null);
        JSONObject extra = new JSONObject().put(ConnectorAdListener.EVENT_KEY_FINAL_URL, "https://shop.example/item");
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED_EXTRA, extra);
        // The same extra is fired twice in a row.
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED_EXTRA, extra);
        // 100 ms of looper time lets any delayed send run, and still only one extra event results.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, adTypesOf(ConnectorAdListener.EVENT_IMP_EXTRA).size());
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_CLOSED, new JSONObject());
        // The final URL from the extra shows up in the close event, which is the last one sent.
        assertTrue(agent.getSentEvents().get(agent.getSentEvents().size() - 1).data.has(ConnectorAdListener.EVENT_KEY_FINAL_URL));
    }

    @Test
    public void publisherBannerShownAndLeftSendsBannerEvents() throws Exception {
        BaseAdView adView = showBanner(new PublisherAdView(app), new JSONObject());
        adView.getAdListener().onAdLeftApplication();
        // The wait lets the delayed click from leaving the app be sent.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertTrue(agent.getErrors().toString(),
                adTypesOf(ConnectorAdListener.EVENT_AD_DISPLAYED).contains(Advertising.AdType.BANNER.getValue()));
        assertTrue(adTypesOf(ConnectorAdListener.EVENT_I_CLICKED).contains(Advertising.AdType.BANNER.getValue()));
        assertEquals(List.of("left"), appCalls);
    }

    @Test
    public void expressAdShownAndLeftSendsNativeHtmlEvents() throws Exception {
        BaseAdView adView = showBanner(new NativeExpressAdView(app), new JSONObject());
        adView.getAdListener().onAdLeftApplication();
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        // An express ad is reported as native HTML both on display and on leaving the app.
        assertTrue(adTypesOf(ConnectorAdListener.EVENT_AD_DISPLAYED).contains(Advertising.AdType.NATIVE_HTML.getValue()));
        assertTrue(adTypesOf(ConnectorAdListener.EVENT_I_CLICKED).contains(Advertising.AdType.NATIVE_HTML.getValue()));
    }

    @Test
    public void leavingTheAppIsNoSecondClickWhenTheHostReportedIt() throws Exception {
        // The display and the host's click both carry the ad hash "ad-7", which ties the click to
        // this banner.
        BaseAdView adView = showBanner(new AdView(app), new JSONObject().put(ConnectorAdListener.EVENT_KEY_AD_HASH, "ad-7"));
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_CLICKED,
                new JSONObject().put(ConnectorAdListener.EVENT_KEY_AD_HASH, "ad-7"), adView.getChildAt(0));
        adView.getAdListener().onAdLeftApplication();
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        // Only one banner click is counted, the host's, so leaving the app afterwards adds none;
        // clicks of other ad types are filtered out.
        assertEquals(1, adTypesOf(ConnectorAdListener.EVENT_I_CLICKED).stream()
                .filter(type -> type == Advertising.AdType.BANNER.getValue()).count());
    }

    // The key of the ad's data that marks it is a hidden string, blank in this copy.
    @Test
    public void nativeAdShownAndClickedSendsNativeEvents() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NativeContentAdView adView = nativeContentAd(host, new JSONObject().put("", "ad-1"));
        host.setContentView(adView);
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED, new JSONObject(), adView);
        ShadowLooper.idleMainLooper();
        // The click goes through the registered headline asset.
        adView.getHeadlineView().performClick();
        ShadowLooper.idleMainLooper();
        // Exactly one native display and one native click are expected, and the app's headline
        // handler ran once.
        assertEquals(agent.getErrors().toString(), List.of(Advertising.AdType.NATIVE.getValue()), adTypesOf(ConnectorAdListener.EVENT_AD_DISPLAYED));
        assertEquals(List.of(Advertising.AdType.NATIVE.getValue()), adTypesOf(ConnectorAdListener.EVENT_AD_CLICKED));
        assertEquals(List.of("headline"), appCalls);
    }

    @Test
    public void nativeAdIsDisplayedOnceAndOnlyWhenShownWithItsData() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // This view is attached, but its data lacks the key that marks it as ad data.
        NativeContentAdView withoutData = nativeContentAd(host, new JSONObject().put("headline", "Shoes"));
        host.setContentView(withoutData);
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED, new JSONObject(), withoutData);
        NativeContentAdView detached = nativeContentAd(host, new JSONObject().put("", "ad-2"));
        // This view carries the marking key but is never attached to a window.
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED, new JSONObject(), detached);
        ShadowLooper.idleMainLooper();
        // Even after a frame from the agent, neither view has been reported.
        agent.onFrame();
        assertEquals(0, adTypesOf(ConnectorAdListener.EVENT_AD_DISPLAYED).size());
        // Once attached, the same view is displayed twice but reported only once.
        host.setContentView(detached);
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED, new JSONObject(), detached);
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED, new JSONObject(), detached);
        ShadowLooper.idleMainLooper();
        assertEquals(1, adTypesOf(ConnectorAdListener.EVENT_AD_DISPLAYED).size());
    }
}
