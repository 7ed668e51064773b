package com.dralatec.traceback.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.webkit.WebView;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.StandInAgent;
import com.dralatec.traceback.integrations.admob.TracebackAdMob;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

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
public class AdMobConnectorTest {
    private StandInAgent agent;
    private Application app;

    @Before
    public void startConnector() {
        app = RuntimeEnvironment.getApplication();
        agent = new StandInAgent(app);
        new TracebackAdMob(app, agent).initialize();
    }

    private List<Integer> adTypesOf(String name) throws Exception {
        List<Integer> types = new ArrayList<>();
        for (StandInAgent.SentEvent event : agent.getSentEvents()) {
            if (event.name.equals(name)) {
                types.add(event.data.optInt(ConnectorAdListener.EVENT_KEY_AD_TYPE));
            }
        }
        return types;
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
        AdActivity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED, new JSONObject(), new WebView(activity), activity);
        ShadowLooper.idleMainLooper();
        assertTrue(agent.getErrors().toString(),
                adTypesOf(ConnectorAdListener.EVENT_AD_DISPLAYED).contains(Advertising.AdType.INTERSTITIAL.getValue()));
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_CLOSED, new JSONObject());
        assertTrue(adTypesOf(ConnectorAdListener.EVENT_AD_CLOSED).contains(Advertising.AdType.INTERSTITIAL.getValue()));
    }

    @Test
    public void interstitialClickSendsClickEvent() throws Exception {
        AdActivity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED, new JSONObject(), new WebView(activity), activity);
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_CLICKED,
                new JSONObject().put(ConnectorAdListener.EVENT_KEY_CLICK_URL, "https://ads.example/click"));
        // with the blank hidden prefixes every click URL takes dispatchClick's first branch
        assertTrue(adTypesOf(ConnectorAdListener.EVENT_I_CLICKED).contains(Advertising.AdType.INTERSTITIAL.getValue()));
    }

    @Test
    public void bannerShownSendsDisplayedAndKeepsAppListener() throws Exception {
        final List<String> appCalls = new ArrayList<>();
        AdView adView = new AdView(app);
        adView.setAdUnitId("unit-banner");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                appCalls.add("opened");
            }
        });
        agent.fireEvent(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED, new JSONObject(), adView.getChildAt(0));
        ShadowLooper.idleMainLooper();
        assertTrue(agent.getErrors().toString(),
                adTypesOf(ConnectorAdListener.EVENT_AD_DISPLAYED).contains(Advertising.AdType.BANNER.getValue()));
        adView.getAdListener().onAdOpened();
        assertEquals("opened", appCalls.get(0));
        assertTrue(adView.getAdListener().getClass().getName().contains("AdListenerForwarder"));
    }
}
