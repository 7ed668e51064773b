/*
 * Robolectric tests drive TracebackAdColony through a StandInAgent: they fire the agent's
 * integration events and call the SDK callbacks directly, then read the events the connector sent
 * back from the agent's recorded list. Each test gets a fresh agent and connector from
 * startConnector, and most then call show, which configures one zone, sets the app's listeners,
 * starts the interstitial activity and fires the displayed event. The helpers last and count
 * search the sent events. The appCalls list records the app's own callbacks, so tests can check
 * that the connector still reaches them after it sends its events.
 */
package com.dralatec.traceback.integrations.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaPlayer;
import android.webkit.WebView;


import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialActivity;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.StandInAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdColonyConnectorTest {
    private StandInAgent agent;
    private TracebackAdColony connector;
    /**
     * JUnit builds a new test instance per test, so this list starts empty in each test and only
     * ever holds this test's app calls.
     */
    private final List<String> appCalls = new ArrayList<>();

    @Before
    public void startConnector() {
        Application app = RuntimeEnvironment.getApplication();
        agent = new StandInAgent();
        connector = new TracebackAdColony(app, agent);
        // Every test relies on initialize having run; the first test checks that it registered one
        // activity listener and the displayed and closed integration events.
        connector.initialize();
    }

    /**
     * Builds the situation the connector sees when an ad of zoneId is on screen, and returns the
     * ad so tests can call its listener. The zone must be configured first, because the rewarded
     * flag the connector reports comes from that zone.
     */
    private AdColonyInterstitial show(String zoneId, boolean rewarded) throws Exception {
        AdColony.configure(new AdColonyAppOptions(), new AdColonyZone(zoneId, rewarded));
        // The app's reward listener is set before the display event, so rewarded tests can check
        // that it is still called, for example "reward 25".
        AdColony.setRewardListener(reward -> appCalls.add("reward " + reward.getRewardAmount()));
        AdColonyInterstitial ad = new AdColonyInterstitial(zoneId, new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
            }

            @Override
            public void onClicked(AdColonyInterstitial ad) {
                appCalls.add("clicked");
            }
        });
        // Must come before the activity is built: the activity copies pending into its
        // interstitial field when it is constructed.
        AdColonyInterstitialActivity.pending = ad;
        AdColonyInterstitialActivity activity = Robolectric.buildActivity(AdColonyInterstitialActivity.class).setup().get();
        // The display event carries a timestamp of 1 and, as arguments, a WebView and the activity
        // that holds the ad.
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED, new JSONObject().put("timestamp", 1L),
                new WebView(activity), activity);
        // Runs whatever the connector posted to the main looper, so that events sent from there
        // are recorded before the test asserts.
        ShadowLooper.idleMainLooper();
        return ad;
    }

    /**
     * Scans from the end, so the most recent event with that name wins. When none exists it fails
     * with the agent's recorded errors, which shows why the event was not sent.
     */
    private JSONObject last(String name) {
        for (int i = agent.getSentEvents().size() - 1; i >= 0; i--) {
            if (agent.getSentEvents().get(i).name.equals(name)) {
                return agent.getSentEvents().get(i).data;
            }
        }
        throw new AssertionError(name + " not sent; errors: " + agent.getErrors());
    }

    private int count(String name) {
        int count = 0;
        for (StandInAgent.SentEvent event : agent.getSentEvents()) {
            count += event.name.equals(name) ? 1 : 0;
        }
        return count;
    }

    // The player's listener fields are found by hidden names, blank in this copy, so the SDK's player
    // cannot be reached: the tests call the wrappers that the listener would set on it.
    private AdColonyAdListener.SeekCompleteListenerWrapper seekListener() {
        // The first ad listener is the one initialize added. A null wrapped listener means there
        // is no app callback behind this seek wrapper.
        return ((AdColonyAdListener) connector.getAdListeners().get(0)).new SeekCompleteListenerWrapper(null);
    }

    /**
     * The wrapped callback records "completed", so tests can check that the wrapper passes
     * completion on to the app.
     */
    private AdColonyAdListener.CompletionListenerWrapper completionListener() {
        return ((AdColonyAdListener) connector.getAdListeners().get(0)).new CompletionListenerWrapper(
                player -> appCalls.add("completed"));
    }

    /**
     * The fixed 30000 ms duration sets the scale for the seek tests: 0 is the start, 15000 is
     * mid-video and 29900 is 100 ms from the end.
     */
    private static MediaPlayer playerAt(final int position) {
        return new MediaPlayer() {
            @Override
            public int getCurrentPosition() {
                return position;
            }

            @Override
            public int getDuration() {
                return 30000;
            }
        };
    }

    @Test
    public void initializeRegistersListenerAndActivityListener() {
        assertEquals(1, agent.getActivityListeners().size());
        assertTrue(agent.getRegisteredEvents().contains(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED));
        assertTrue(agent.getRegisteredEvents().contains(ConnectorAdListener.EVENT_INTG_AD_CLOSED));
    }

    @Test
    public void displayedSendsZoneAndAdType() throws Exception {
        show("zone-rewarded", true);
        JSONObject displayed = last(ConnectorAdListener.EVENT_AD_DISPLAYED);
        // A rewarded zone is reported as REWARDED_VIDEO, whose value is 3.
        assertEquals(Advertising.AdType.REWARDED_VIDEO.getValue(), displayed.getInt(ConnectorAdListener.EVENT_KEY_AD_TYPE));
        assertTrue(displayed.toString().contains("zone-rewarded"));
    }

    @Test
    public void notRewardedZoneIsInterstitialAndRewardListenerUntouched() throws Exception {
        show("zone-plain", false);
        assertEquals(Advertising.AdType.INTERSTITIAL.getValue(),
                last(ConnectorAdListener.EVENT_AD_DISPLAYED).getInt(ConnectorAdListener.EVENT_KEY_AD_TYPE));
        // For a non-rewarded zone the app's listener is left in place, so this only records
        // "reward 1" in appCalls and no rewarded event may appear.
        AdColony.getRewardListener().onReward(new AdColonyReward(1, "coin"));
        for (StandInAgent.SentEvent event : agent.getSentEvents()) {
            assertFalse(event.name.equals(ConnectorAdListener.EVENT_AD_REWARDED));
        }
    }

    @Test
    public void clickSendsClickedAndCallsApp() throws Exception {
        AdColonyInterstitial ad = show("zone-rewarded", true);
        // The listener is read from the ad after show, so the test calls whatever listener the ad
        // holds at that point, and still expects the app's onClicked to run.
        ad.getListener().onClicked(ad);
        assertTrue(last(ConnectorAdListener.EVENT_AD_CLICKED).toString().contains("zone-rewarded"));
        assertEquals("clicked", appCalls.get(appCalls.size() - 1));
    }

    @Test
    public void closeSendsClosed() throws Exception {
        show("zone-rewarded", true);
        // An empty payload is enough; the closed event gets the zone from the ad that show
        // displayed.
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_CLOSED, new JSONObject());
        assertTrue(last(ConnectorAdListener.EVENT_AD_CLOSED).toString().contains("zone-rewarded"));
    }

    @Test
    public void rewardSendsAmountAndType() throws Exception {
        show("zone-rewarded", true);
        AdColony.getRewardListener().onReward(new AdColonyReward(25, "gems"));
        JSONObject rewarded = last(ConnectorAdListener.EVENT_AD_REWARDED);
        assertEquals(25, rewarded.getInt(ConnectorAdListener.EVENT_KEY_REWARD));
        assertEquals("gems", rewarded.getString(ConnectorAdListener.EVENT_KEY_REWARD_TYPE));
        assertEquals("reward 25", appCalls.get(appCalls.size() - 1));
    }

    @Test
    public void videoStartAndCompletionSendVideoEvents() throws Exception {
        show("zone-rewarded", true);
        // A seek that completes at position 0 counts as the video start, and completion at 30000
        // of 30000 counts as finished.
        seekListener().onSeekComplete(playerAt(0));
        completionListener().onCompletion(playerAt(30000));
        assertTrue(last(ConnectorAdListener.EVENT_VIDEO_STARTED).toString().contains("zone-rewarded"));
        assertTrue(last(ConnectorAdListener.EVENT_VIDEO_COMPLETED).toString().contains("zone-rewarded"));
        assertEquals("completed", appCalls.get(appCalls.size() - 1));
    }

    @Test
    public void seekToTheEndIsASkipThatSilencesCompletionButASeekMidVideoIsNeither() throws Exception {
        show("zone-rewarded", true);
        // 15000 of 30000 is mid-video, so this seek sends neither a start nor a skip.
        seekListener().onSeekComplete(playerAt(15000));
        assertEquals(0, count(ConnectorAdListener.EVENT_VIDEO_STARTED) + count(ConnectorAdListener.EVENT_VIDEO_SKIPPED));
        // 29900 of 30000 is near the end, so this seek counts as one skip. The completion that
        // follows then sends no completed event, yet the app still hears it.
        seekListener().onSeekComplete(playerAt(29900));
        completionListener().onCompletion(playerAt(30000));
        assertEquals(1, count(ConnectorAdListener.EVENT_VIDEO_SKIPPED));
        assertEquals(0, count(ConnectorAdListener.EVENT_VIDEO_COMPLETED));
        assertEquals("completed", appCalls.get(appCalls.size() - 1));
    }

    @Test
    public void webViewExtraIsKeptOnlyWithAnAdUrlAndJoinsTheClose() throws Exception {
        show("zone-plain", false);
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // A WebView payload without a final URL is dropped and sends no impression extra.
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_WEBVIEW_ATTACHED, new JSONObject().put("page", 1), webView);
        assertEquals(0, count(ConnectorAdListener.EVENT_IMP_EXTRA));
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_WEBVIEW_ATTACHED,
                new JSONObject().put(ConnectorAdListener.EVENT_KEY_FINAL_URL, "https://shop.example/item"), webView);
        assertTrue(last(ConnectorAdListener.EVENT_IMP_EXTRA).has(ConnectorAdListener.EVENT_KEY_FINAL_URL));
        // The final URL kept from the second WebView payload is copied onto the closed event.
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_CLOSED, new JSONObject());
        assertEquals("https://shop.example/item",
                last(ConnectorAdListener.EVENT_AD_CLOSED).getString(ConnectorAdListener.EVENT_KEY_FINAL_URL));
    }

    @Test
    public void hostClickDataJoinsTheSdkClickAndIsAnExtraOnlyAfterIt() throws Exception {
        AdColonyInterstitial ad = show("zone-plain", false);
        // Host click data that arrives before the SDK click is held back rather than sent as an
        // extra. The SDK click then carries it, here as "tap": "button".
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_CLICKED, new JSONObject().put("tap", "button"));
        assertEquals(0, count(ConnectorAdListener.EVENT_CLICK_EXTRA));
        ad.getListener().onClicked(ad);
        assertEquals("button", last(ConnectorAdListener.EVENT_AD_CLICKED).getString("tap"));
        // After the SDK click, the next host click is sent on its own as a click extra.
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_CLICKED, new JSONObject().put("tap", "link"));
        assertEquals("link", last(ConnectorAdListener.EVENT_CLICK_EXTRA).getString("tap"));
    }
}
