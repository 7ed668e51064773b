/*
 * Adapts the doubleclick PublisherAdView banner to the WebViewAdIntegration base class. Given a
 * WebView inside the banner, it walks up the view parents to the enclosing PublisherAdView. From
 * there it reads the ad unit id, or gets or replaces the banner's AdListener. setupListeners,
 * register and destroy each hand a name built by decodeText to the base class's
 * setupViewListeners, registerEvents or removeViewListeners. getAdType, getNetworkName and getTag
 * report values that do not depend on any view, and every string here comes from the single-seed
 * decodeText below.
 */
package com.dralatec.traceback.integrations.admob;

import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.dralatec.traceback.Advertising;

/**
 * {@link WebViewAdIntegration} adapter for the
 * {@link com.google.android.gms.ads.doubleclick.PublisherAdView} banner.
 */
final class PublisherBannerAdapter extends WebViewAdIntegration {

    // Counters that only steer the opaque branches below.
    private static int flowSlot = 0;
    private static int arm = 1;
    /**
     * XORed into every decoded character; only its low 16 bits remain after the cast to char.
     */
    private static long cipherKey = -1739305260464800951L;

    /**
     * The connector goes to the base class. The decodeText result is interned and dropped, so this
     * call only moves the shared counters and adds to the string pool.
     */
    PublisherBannerAdapter(AdMobConnector adMobConnector) {
        super(adMobConnector);
        decodeText("").intern();
    }

    /**
     * Both arms make the same setupViewListeners call with the same decoded name, so the counter
     * value does not change what is registered.
     */
    public final void setupListeners() {
        int pad = 2 % 2;
        int step = flowSlot + 75;
        arm = step % 128;
        switch (step % 2 == 0 ? 1 : 0) {
            case 1:
                {
                    setupViewListeners(decodeText("")
                            .intern());
                    int trap = 46 / 0;
                    break;
                }
            default:
                setupViewListeners(decodeText("")
                        .intern());
                break;
        }
        int exitStep = arm + 59;
        flowSlot = exitStep % 128;
        switch (exitStep % 2 != 0 ? 43 : 16) {
            case 16:
                return;
            default:
                {
                    int trap = ((Object[]) null).length;
                    return;
                }
        }
    }

    /**
     * Hands a decoded name to the base class's registerEvents. The counter steps before and after
     * do not affect the call.
     */
    public final void register() {
        int pad = 2 % 2;
        int step = arm + 7;
        flowSlot = step % 128;
        if (step % 2 != 0) {
        }
        registerEvents(decodeText("")
                .intern());
        int exitStep = flowSlot + 97;
        arm = exitStep % 128;
        if (exitStep % 2 == 0) {
        }
    }

    /**
     * Hands a decoded name to the base class's removeViewListeners; the counter steps around it
     * have no effect on that call.
     */
    public final void destroy() {
        int pad = 2 % 2;
        int step = arm + 55;
        flowSlot = step % 128;
        if (step % 2 != 0) {
        }
        removeViewListeners(decodeText("")
                .intern());
        int exitStep = arm + 95;
        flowSlot = exitStep % 128;
        if (exitStep % 2 != 0) {
        }
    }

    @Override
    final Advertising.AdType getAdType() {
        int pad = 2 % 2;
        int step = flowSlot + 17;
        arm = step % 128;
        if (step % 2 == 0) {
        }
        Advertising.AdType type = Advertising.AdType.BANNER;
        int exitStep = arm + 17;
        flowSlot = exitStep % 128;
        switch (exitStep % 2 != 0 ? 22 : 30) {
            case 30:
                return type;
            default:
                {
                    int trap = 86 / 0;
                    return type;
                }
        }
    }

    @Override
    final String getNetworkName() {
        int pad = 2 % 2;
        int step = flowSlot + 15;
        arm = step % 128;
        String name;
        switch (step % 2 == 0 ? 0 : 1) {
            case 1:
                name = PublisherAdView.class.getName();
                break;
            default:
                {
                    name = PublisherAdView.class.getName();
                    int trap = ((Object[]) null).length;
                    break;
                }
        }
        return name;
    }

    @Override
    final String getViewUrl(WebView view) {
        int pad = 2 % 2;
        int step = flowSlot + 113;
        arm = step % 128;
        Object current;
        Class adViewClass;
        if (step % 2 == 0) {
            Class publisherClass = PublisherAdView.class;
            current = view;
            adViewClass = publisherClass;
            ((PublisherBannerAdapter) null).superHashCode();
        } else {
            Class publisherClass = PublisherAdView.class;
            current = view;
            adViewClass = publisherClass;
        }
        int walkPad = 2 % 2;
        // Walk up the view hierarchy to the enclosing PublisherAdView.
        while (true) {
            switch (current != null ? 64 : 81) {
                case 64:
                    // The walk checks the WebView itself first, then each parent, and stops at the
                    // first PublisherAdView or when parentView yields null. For WebView →
                    // FrameLayout → PublisherAdView it takes two parentView calls.
                    if (!adViewClass.isInstance(current)) {
                        current = parentView((View) current);
                        int stepPad = 2 % 2;
                        continue;
                    }
                    break;
                default:
                    break;
            }
            PublisherAdView adView;
            // A null current means the walk passed the top of the hierarchy without a match, so
            // null is returned instead of an ad unit id.
            switch ((adView = (PublisherAdView) current) != null ? 0 : 1) {
                case 1:
                    return null;
                default:
                    {
                        int exitStep = arm + 71;
                        flowSlot = exitStep % 128;
                        if (exitStep % 2 != 0) {
                        }
                        return adView.getAdUnitId();
                    }
            }
        }
    }

    @Override
    final Object getAdFromView(WebView view) {
        int pad = 2 % 2;
        int step = arm + 113;
        flowSlot = step % 128;
        if (step % 2 != 0) {
        }
        Class publisherClass = PublisherAdView.class;
        Object current = view;
        Class adViewClass = publisherClass;
        // Walk up the view hierarchy to the enclosing PublisherAdView.
        while (true) {
            switch (current != null ? 50 : 34) {
                case 50:
                    switch (!adViewClass.isInstance(current) ? 42 : 4) {
                        case 4:
                            break;
                        default:
                            {
                                int walkStep = flowSlot + 17;
                                arm = walkStep % 128;
                                if (walkStep % 2 == 0) {
                                }
                                current = parentView((View) current);
                                continue;
                            }
                    }
                    break;
                default:
                    break;
            }
            Object adView = current;
            int exitStep = flowSlot + 91;
            arm = exitStep % 128;
            if (exitStep % 2 == 0) {
            }
            return adView;
        }
    }

    @Override
    final AdListener getListener(Object ad) {
        int pad = 2 % 2;
        int step = flowSlot + 67;
        arm = step % 128;
        switch (step % 2 == 0 ? 6 : 83) {
            case 6:
                {
                    boolean isPublisherView = ad instanceof PublisherAdView;
                    int trap = ((Object[]) null).length;
                    switch (isPublisherView ? 51 : 43) {
                        case 51:
                            break;
                        default:
                            return null;
                    }
                    break;
                }
            default:
                switch (ad instanceof PublisherAdView ? 1 : 0) {
                    case 0:
                        return null;
                    default:
                        break;
                }
                break;
        }
        // Reached only after ad has passed the instanceof check above.
        AdListener adListener = ((PublisherAdView) ad).getAdListener();
        int exitStep = flowSlot + 25;
        arm = exitStep % 128;
        switch (exitStep % 2 == 0 ? 21 : 43) {
            case 21:
                {
                    int trap = ((Object[]) null).length;
                    return adListener;
                }
            default:
                return adListener;
        }
    }

    @Override
    final void setListener(Object ad, AdListener listener) {
        int pad = 2 % 2;
        switch (ad instanceof PublisherAdView ? 1 : 0) {
            case 0:
                break;
            default:
                {
                    int step = arm + 59;
                    flowSlot = step % 128;
                    if (step % 2 != 0) {
                    }
                    ((PublisherAdView) ad).setAdListener(listener);
                    int exitStep = arm + 77;
                    flowSlot = exitStep % 128;
                    if (exitStep % 2 != 0) {
                    }
                    int exitPad = 2 % 2;
                    break;
                }
        }
    }

    @Override
    final String getTag() {
        int pad = 2 % 2;
        int step = arm + 57;
        flowSlot = step % 128;
        String tag;
        switch (step % 2 != 0 ? 69 : 24) {
            case 24:
                tag = decodeText("")
                        .intern();
                break;
            default:
                {
                    tag = decodeText("")
                            .intern();
                    int trap = ((Object[]) null).length;
                    break;
                }
        }
        int exitStep = flowSlot + 67;
        arm = exitStep % 128;
        switch (exitStep % 2 == 0 ? 1 : 0) {
            case 0:
                return tag;
            default:
                {
                    int trap = ((Object[]) null).length;
                    return tag;
                }
        }
    }

    /**
     * The first character is a seed and is not output. Each later character i becomes text[i] ^ (i
     * * seed) ^ cipherKey, cut to char, so the result is one character shorter than text. For
     * example, with seed 2, the character at index 3 is XORed with 6 and then with cipherKey's low
     * 16 bits.
     */
    private static String decodeText(String text) {
        Object source = text;
        int pad = 2 % 2;
        switch (source != null ? 1 : 0) {
            case 0:
                break;
            default:
                {
                    source = ((String) source).toCharArray();
                    int step = flowSlot + 89;
                    arm = step % 128;
                    if (step % 2 == 0) {
                    }
                    int convertPad = 2 % 2;
                    break;
                }
        }
        char[] chars = (char[]) source;
        // Empty input returns before chars[0] is read as the seed.
        if (chars.length == 0) return "";
        char seed = chars[0];
        char[] decoded = new char[chars.length - 1];
        int index = 1;
        int loopStep = flowSlot + 125;
        arm = loopStep % 128;
        // Both arms only set an unused local, so the loop below runs the same way either way.
        switch (loopStep % 2 == 0 ? 0 : 1) {
            case 1:
                {
                    int loopPad = 2 % 2;
                    break;
                }
            default:
                {
                    int loopPad = 5 + 5;
                    break;
                }
        }
        for (; index < chars.length; index++) {
            decoded[index - 1] = (char) (chars[index] ^ index * seed ^ cipherKey);
        }
        String result = new String(decoded);
        int exitStep = flowSlot + 97;
        arm = exitStep % 128;
        if (exitStep % 2 == 0) {
        }
        return result;
    }

    /**
     * Calls the superclass's hashCode, bypassing any override declared in this class.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
