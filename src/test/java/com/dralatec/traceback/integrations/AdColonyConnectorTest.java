package com.dralatec.traceback.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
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
import com.dralatec.traceback.integrations.adcolony.TracebackAdColony;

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
    private final List<String> appCalls = new ArrayList<>();

    @Before
    public void startConnector() {
        Application app = RuntimeEnvironment.getApplication();
        agent = new StandInAgent(app);
        new TracebackAdColony(app, agent).initialize();
    }

    private AdColonyInterstitial show(String zoneId, boolean rewarded) throws Exception {
        AdColony.configure(new AdColonyAppOptions(), new AdColonyZone(zoneId, rewarded));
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
        AdColonyInterstitialActivity.pending = ad;
        AdColonyInterstitialActivity activity = Robolectric.buildActivity(AdColonyInterstitialActivity.class).setup().get();
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED, new JSONObject().put("timestamp", 1L),
                new WebView(activity), activity);
        ShadowLooper.idleMainLooper();
        return ad;
    }

    private JSONObject last(String name) {
        for (int i = agent.getSentEvents().size() - 1; i >= 0; i--) {
            if (agent.getSentEvents().get(i).name.equals(name)) {
                return agent.getSentEvents().get(i).data;
            }
        }
        throw new AssertionError(name + " not sent; errors: " + agent.getErrors());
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
        assertEquals(Advertising.AdType.REWARDED_VIDEO.getValue(), displayed.getInt(ConnectorAdListener.EVENT_KEY_AD_TYPE));
        assertTrue(displayed.toString().contains("zone-rewarded"));
    }

    @Test
    public void notRewardedZoneIsInterstitialAndRewardListenerUntouched() throws Exception {
        show("zone-plain", false);
        assertEquals(Advertising.AdType.INTERSTITIAL.getValue(),
                last(ConnectorAdListener.EVENT_AD_DISPLAYED).getInt(ConnectorAdListener.EVENT_KEY_AD_TYPE));
        AdColony.getRewardListener().onReward(new AdColonyReward(1, "coin"));
        for (StandInAgent.SentEvent event : agent.getSentEvents()) {
            assertFalse(event.name.equals(ConnectorAdListener.EVENT_AD_REWARDED));
        }
    }

    @Test
    public void clickSendsClickedAndCallsApp() throws Exception {
        AdColonyInterstitial ad = show("zone-rewarded", true);
        ad.getListener().onClicked(ad);
        assertTrue(last(ConnectorAdListener.EVENT_AD_CLICKED).toString().contains("zone-rewarded"));
        assertEquals("clicked", appCalls.get(appCalls.size() - 1));
    }

    @Test
    public void closeSendsClosed() throws Exception {
        show("zone-rewarded", true);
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
}
