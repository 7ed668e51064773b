package com.dralatec.traceback.integrations.admob;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class NativeAdIntegration extends AdMobEventAdapter {

  private Set<Integer> displayedAdHashes = new HashSet<>();

  NativeAdIntegration(AdMobConnector connector) {
    super(connector);
  }

  @Override
  public final void setupListeners() {
    getAgent().setupViewListeners(buildViewEntry(NativeAppInstallAdView.class.getName(),
      decodeString(0, '\u9a85', 29).intern()));
    getAgent().setupViewListeners(buildViewEntry(NativeContentAdView.class.getName(),
      decodeString(29, '\u0000', 26).intern()));
    if(AdClassResolver.create(getAgent().isProde()).isLoadable()) {
      getAgent().setupViewListeners(buildViewEntry(UnifiedNativeAdView.class.getName(),
        decodeString(55, '\ub00d', 32).intern()));
    }
  }

  @Override
  public final void register() {
    registerForEvent(EVENT_INTG_AD_DISPLAYED + decodeString(87, '\u391d', 1).intern()
      + decodeString(0, '\u9a85', 29).intern(), new LocalEvent() {

      @Override
      public void onEvent(JSONObject message, Object... extras) {
        final NativeAppInstallAdView view = getParam(0, extras);

        postOnMainThread(new AdViewBinder(NativeAdIntegration.this, view, message));

        JSONObject adInfo = findAdObject(view);
        int adHash = 0;
        if(adInfo != null) {
          adHash = adInfo.hashCode();
        }

        if(adHash != 0 && containsHash(adHash)) {
          return;
        }

        if(adInfo != null) {
          addHash(adHash);
          String adId = findStringValue(view);
          JSONObject metaData = buildObjectFieldData(view);

          if(((AdMobConnector) getConnector()).getLoadedScript() == null) {
            ObjectField jssField = getAgent().getObjectField(view,
              new StringFieldChecker(NativeAdIntegration.this), new AgentFieldGetter(NativeAdIntegration.this),
              getDefaultKeys(), 5);
            String jsValue = null;

            if(jssField != null) {
              jsValue = (String) jssField.getValue();
            } else {
              getAgent().sendErrorForIntegration(decodeString(145, '\u0000', 34).intern(),
                decodeString(297, '\ued2b', 25).intern(),
                decodeString(292, '\u4733', 5).intern(),
                new RuntimeException(decodeString(322, '\u2a47', 27).intern()));
            }

            ((AdMobConnector) getConnector()).setLoadedScript(jsValue);
          }

          postOnMainThread(new VisibleViewRunnable(NativeAdIntegration.this, view, adHash, message,
                  adId, adInfo, metaData));
        }
      }
    });

    registerForEvent(EVENT_INTG_AD_DISPLAYED + decodeString(87, '\u391d', 1).intern()
      + decodeString(29, '\u0000', 26).intern(), new LocalEvent() {

      @Override
      public void onEvent(JSONObject message, Object... extras) {
        final NativeContentAdView view = getParam(0, extras);

        postOnMainThread(new AdViewBinder(NativeAdIntegration.this, view, message));

        JSONObject adInfo = findAdObject(view);
        int adHash = 0;
        if(adInfo != null) {
          adHash = adInfo.hashCode();
        }

        if(adHash != 0 && containsHash(adHash)) {
          return;
        }

        if(adInfo != null) {
          addHash(adHash);
          String adId = findStringValue(view);
          JSONObject metaData = buildObjectFieldData(view);

          if(((AdMobConnector) getConnector()).getLoadedScript() == null) {
            ObjectField jssField = getAgent().getObjectField(view,
              new StringFieldChecker(NativeAdIntegration.this), new AgentFieldGetter(NativeAdIntegration.this),
              getDefaultKeys(), 5);
            String jsValue = null;

            if(jssField != null) {
              jsValue = (String) jssField.getValue();
            } else {
              getAgent().sendErrorForIntegration(decodeString(145, '\u0000', 34).intern(),
                decodeString(297, '\ued2b', 25).intern(),
                decodeString(292, '\u4733', 5).intern(),
                new RuntimeException(decodeString(322, '\u2a47', 27).intern()));
            }

            ((AdMobConnector) getConnector()).setLoadedScript(jsValue);
          }

          postOnMainThread(new VisibleViewRunnable(NativeAdIntegration.this, view, adHash, message,
                  adId, adInfo, metaData));
        }
      }
    });

    if(AdClassResolver.create(getAgent().isProde()).isLoadable()) {
      registerForEvent(EVENT_INTG_AD_DISPLAYED + decodeString(87, '\u391d', 1).intern()
        + decodeString(55, '\ub00d', 32).intern(), new LocalEvent() {

        @Override
        public void onEvent(JSONObject message, Object... extras) {
          final UnifiedNativeAdView view = getParam(0, extras);

          postOnMainThread(new AdViewBinder(NativeAdIntegration.this, view, message));

          JSONObject adInfo = findAdObject(view);
          int adHash = 0;
          if(adInfo != null) {
            adHash = adInfo.hashCode();
          }
          if(adHash != 0 && containsHash(adHash)) {
            return;
          }

          if(adInfo != null) {
            addHash(adHash);
            String adId = findStringValue(view);
            JSONObject metaData = buildObjectFieldData(view);

            if(((AdMobConnector) getConnector()).getLoadedScript() == null) {
              ObjectField jssField = getAgent().getObjectField(view,
                      new StringFieldChecker(NativeAdIntegration.this), new AgentFieldGetter(NativeAdIntegration.this),
                      getDefaultKeys(), 5);
              String jsValue = null;

              if(jssField != null) {
                jsValue = (String) jssField.getValue();
              } else {
                getAgent().sendErrorForIntegration(decodeString(145, '\u0000', 34).intern(),
                  decodeString(297, '\ued2b', 25).intern(),
                  decodeString(292, '\u4733', 5).intern(),
                  new RuntimeException(decodeString(322, '\u2a47', 27).intern()));
              }

              ((AdMobConnector) getConnector()).setLoadedScript(jsValue);
            }

            postOnMainThread(new VisibleViewRunnable(NativeAdIntegration.this, view, adHash, message,
                    adId, adInfo, metaData));
          }
        }
      });
    }
  }

  @Override
  public final void destroy() {
    getAgent().removeViewListeners(buildViewEntry(NativeAppInstallAdView.class.getName(),
      decodeString(0, '\u9a85', 29).intern()));
    getAgent().removeViewListeners(buildViewEntry(NativeContentAdView.class.getName(),
      decodeString(29, '\u0000', 26).intern()));
    if(AdClassResolver.create(getAgent().isProde()).isLoadable()) {
      getAgent().removeViewListeners(buildViewEntry(UnifiedNativeAdView.class.getName(),
              decodeString(55, '\ub00d', 32).intern()));
    }
  }

  private static JSONObject buildViewEntry(String clazz, String field) {

    JSONObject e = new JSONObject();

    try {
      e.put(decodeString(88, '\u5c53', 15).intern(), clazz);
      e.put(decodeString(103, '\uc521', 14).intern(), field);
      e.put(decodeString(117, '\u9a95', 10).intern(), true);
      e.put(decodeString(127, '\u6502', 18).intern(), true);
    } catch (JSONException jsone) {
      LogUtils.LogError(decodeString(145, '\u0000', 34).intern(),
        decodeString(179, '\u0000', 29).intern() + jsone +
        decodeString(208, '\u0000', 3).intern() + jsone.getLocalizedMessage());
    }

    return e;
  }

  private synchronized boolean containsHash(int hash) {
    return displayedAdHashes.contains(hash);
  }

  private synchronized void addHash(int hash) {
    displayedAdHashes.add(hash);
  }

  synchronized void removeHash(int hash) {
    displayedAdHashes.remove(hash);
  }

  void sendAdDisplayed(JSONObject message, String adId, JSONObject adInfo, JSONObject metaData) {
    sendDisplayEvent(EVENT_AD_DISPLAYED, message, adId, adInfo, metaData);
  }

  void sendDisplayEvent(final String eventName, final JSONObject message, final String adId,
                        final JSONObject adInfo, final JSONObject metaData) {
    final long timestamp = getAgent().currentTimeInMilis();

    postOnConnectorThread(new SafeRunnable() {

      @Override
      public void safeRun() {
        JSONObject normalized = getAgent().copyJSONObject(message);
        try {
          normalized.put(EVENT_KEY_TIMESTAMP, timestamp);
        } catch (JSONException jsone) {
          /* ignore */
        }

        // a zero hash (or no ad info) is reported as a false flag instead of an ad hash
        int adHash = adInfo != null ? adInfo.hashCode() : 0;
        try {
          if(adHash != 0) {
            normalized.put(EVENT_KEY_AD_HASH, Integer.toHexString(adHash));
          } else {
            normalized.put(decodeString(211, '\u0000', 5).intern(), false);
          }
        } catch (JSONException jsone) {
          /* ignore */
        }

        JSONObject destinationInfo = fillDestinationUrl(metaData, adInfo);

        if(destinationInfo != null) {
          getAgent().copyJSONEntries(normalized, destinationInfo);
        }

        sendEvent(eventName, buildAdData(getAgent().copyJSONObject(normalized),
          Advertising.AdType.NATIVE, adId, metaData));
      }
    });
  }

  CallbackSafeRunnable createClickCallback(JSONObject message, View view) {
    return new AdClickCallback(this, view, message);
  }

  void bindAppInstallAdView(NativeAppInstallAdView view, CallbackSafeRunnable runnable) {
    wrapClickListener(view.getCallToActionView(), runnable);
    wrapClickListener(view.getBodyView(), runnable);
    wrapClickListener(view.getHeadlineView(), runnable);
    wrapClickListener(view.getIconView(), runnable);
    wrapClickListener(view.getImageView(), runnable);
    wrapClickListener(view.getMediaView(), runnable);
    wrapClickListener(view.getPriceView(), runnable);
    wrapClickListener(view.getStoreView(), runnable);
    wrapClickListener(view.getStarRatingView(), runnable);
  }

  void bindContentAdView(NativeContentAdView view, CallbackSafeRunnable runnable) {
    wrapClickListener(view.getCallToActionView(), runnable);
    wrapClickListener(view.getBodyView(), runnable);
    wrapClickListener(view.getHeadlineView(), runnable);
    wrapClickListener(view.getLogoView(), runnable);
    wrapClickListener(view.getImageView(), runnable);
    wrapClickListener(view.getAdvertiserView(), runnable);
    try {
      wrapClickListener(view.getMediaView(), runnable);
    } catch (Throwable e) {
      /* ignore */
    }
  }

  void bindUnifiedAdView(UnifiedNativeAdView view, CallbackSafeRunnable runnable) {
    wrapClickListener(view.getCallToActionView(), runnable);
    wrapClickListener(view.getBodyView(), runnable);
    wrapClickListener(view.getHeadlineView(), runnable);
    wrapClickListener(view.getIconView(), runnable);
    wrapClickListener(view.getImageView(), runnable);
    wrapClickListener(view.getMediaView(), runnable);
    wrapClickListener(view.getPriceView(), runnable);
    wrapClickListener(view.getStoreView(), runnable);
    wrapClickListener(view.getStarRatingView(), runnable);
    wrapClickListener(view.getAdvertiserView(), runnable);
  }

  private void wrapClickListener(final View view, final CallbackSafeRunnable runnable) {
    if(view == null) {
      return;
    }

    View.OnClickListener existing = getAgent().getOnClickListener(view);

    if(existing instanceof WrappedClickListener) {
      WrappedClickListener wrapped = (WrappedClickListener) existing;
      view.setOnClickListener(new WrappedClickListener(wrapped.originalListener, runnable));
    } else {
      view.setOnClickListener(new WrappedClickListener(existing, runnable));
    }
  }

  private JSONObject fillDestinationUrl(JSONObject metaData, JSONObject adInfo) {
    JSONObject destinationInfo = extractClickInfo(metaData);
    try {
      JSONObject baseObject = adInfo.getJSONObject(
        decodeString(216, '\uaaf8', 25).intern()).getJSONArray(
          decodeString(241, '\u11cf', 13).intern()).getJSONObject(0);

      if(destinationInfo == null) {
        destinationInfo = new JSONObject();
        destinationInfo.put(EVENT_KEY_DESTINATION_URL, baseObject.getString(
          decodeString(254, '\u0000', 3).intern()));
      }

      if(!destinationInfo.has(EVENT_KEY_FINAL_URL)) {
        destinationInfo.put(EVENT_KEY_FINAL_URL, baseObject.optString(
          decodeString(257, '\uc22a', 12).intern()));
      }
    } catch (Exception e) {
      getAgent().sendErrorForIntegration(decodeString(145, '\u0000', 34).intern(),
        decodeString(269, '\u0000', 23).intern(),
        decodeString(292, '\u4733', 5).intern(), e);
    }

    return destinationInfo;
  }

  final class WrappedClickListener implements View.OnClickListener {

    private View.OnClickListener originalListener;
    private CallbackSafeRunnable runnable;

    WrappedClickListener(View.OnClickListener originalListener, CallbackSafeRunnable runnable) {
      this.originalListener = originalListener;
      this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
      onCallbackReceived(runnable);
      if(originalListener != null) {
        originalListener.onClick(v);
      }
    }
  }

  JSONObject findAdObject(final View view) {

    JSONObject adInfo = null;

    ViewGroup group = (ViewGroup) view;
    if(group != null && group.getChildCount() > 1) {
      ObjectField adObject = getAgent().getObjectField(group, new JsonFieldChecker(this),
        new FieldGetter() {
          @Override
          public Field[] get(Object object) {
            return getAgent().getFields(object, true);
          }
        }, getDefaultKeys(), 6);

      if(adObject != null) {
        adInfo = (JSONObject) adObject.getValue();
      }
    }

    return adInfo;
  }

  String findStringValue(Object obj) {
    String result = null;

    ObjectField adId = getAgent().getObjectField(obj,
      new ObjectFieldChecker() {
        @Override
        public boolean check(ObjectField field) {
          if(field.getField().getType().equals(String.class) && field.getValue() != null
            && hasLinkTarget((String) field.getValue())) {
            return true;
          }

          return false;
        }
      }, new FieldGetter() {
        @Override
        public Field[] get(Object o) {
          return getAgent().getFields(o, true);
        }
      }, getDefaultKeys(), 8);

    if(adId != null) {
      result = (String) adId.getValue();
    }

    return result;
  }

  // Decodes a string stored XOR-masked in charTable.
  private static String decodeString(int offset, char key, int length) {
    if(charTable.length == 0) return "";
    char[] chars = new char[length];
    int index = 0;
    while(index < length) {
      chars[index] = (char) (charTable[offset + index] ^ index * keyMask ^ key);
      index++;
    }
    return new String(chars);
  }

  private static char[] charTable = {
  };
  private static long keyMask = -7658320400323386102L;

  /**
   * This is a field checker for Strings in the native ad objects.
   * Returns true if the field is a String and the value begins with
   * a certain prefix
   */
  @SuppressWarnings("all")
  static final class StringFieldChecker implements ObjectFieldChecker {
      private NativeAdIntegration owner;

      StringFieldChecker(NativeAdIntegration owner) {
          this.owner = owner;
      }

      /**
       * Checks if the field is a string starting with the expected prefix
       *
       * @param field the field to check
       * @return true if the field is a non-null string starting with the expected prefix
       */
      public final boolean check(ObjectField field) {
          switch (field.getField().getType().equals(String.class) ? 0 : 1) {
              case 1:
                  return false;
          }
          switch (field.getValue() == null ? 1 : 0) {
              case 0:
                  switch (((String) field.getValue()).startsWith(decode("").intern()) ? 0 : 1) {
                      case 0:
                          return true;
                  }
                  break;
          }
          return false;
      }

      /**
       * Decodes an obfuscated string literal.
       */
      private static String decode(String var) {
          char[] chars = var != null ? var.toCharArray() : null;
          if (chars.length == 0) return "";
          char[] arr = CharPermuter.permuteChars(-1587778166441235322L, chars);

          // decode length is 'permuteChars' output's length - 4
          for (int i = 4; i < arr.length; i++) {
              arr[i] = (char) (arr[i] ^ arr[i % 4] ^ ((-1587778166441235322L) * (i - 4)));
          }

          return new String(arr, 4, arr.length - 4);
      }
  }
}
