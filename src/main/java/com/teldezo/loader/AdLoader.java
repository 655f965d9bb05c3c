package com.teldezo.loader;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import com.teldezo.AdNetworks;
import com.teldezo.ads.AdsErrorMessages;
import com.teldezo.compat.SdkCompat;
import com.teldezo.listener.LoadCallback;
import com.teldezo.listener.ScheduleCallback;
import com.teldezo.model.AdQueue;
import com.teldezo.model.FacebookAd;
import com.teldezo.model.GoogleAd;
import com.teldezo.serve.ServeCacheManager;

/**
 * Fetches a zone's ad list into the serve cache (loadZone) and hands cached ads out one at a
 * time (scheduleAd). Cache entries are keyed by appId, format and zoneId.
 */
public class AdLoader {

    private static final String tag = AdLoader.class.getSimpleName();

    private static AdLoader instance = null;
    private Context context = null;

    /*-----------------------------------METHODS EXTERNAL -----------------------------------*/
    private AdLoader() {
        this.context = AdNetworks.context;
    }

    public static AdLoader getInstance() {
        if (instance == null) {
            instance = new AdLoader();
        }

        return instance;
    }

    /**
     * Removes and returns the first Google or Facebook ad in the cached queue, discarding non-ad
     * entries ahead of it. Returns null when the cache entry is missing or empty. The shortened
     * queue is written back, so each ad is served once.
     */
    private Object popAd(String appId, String format, String zoneId) {
        Object ad = null;

        try {
            // 1. Load queue info
            AdQueue queue = ServeCacheManager.getInstance().getServeCache(appId, format, zoneId);

            if (queue != null && queue.ads != null && queue.ads.size() != 0) {
                // Each pass removes one element and stops once the list is empty. The size check
                // above guarantees the first remove(0) has an element.
                while (true) {
                    // 2. Pull out the first GoogleAd or FacebookAd object from the Serve queue, shift forward the rest
                    ad = queue.ads.remove(0);

                    if (ad != null && (ad instanceof GoogleAd || ad instanceof FacebookAd)) {
                        break;
                    } else {
                        if (!(queue.ads.size() > 0)) {
                            break;
                        }
                    }
                }

                // 3. Save updated queue
                if (queue.ads.size() == 0) {
                    ServeCacheManager.getInstance().updateServeCache(appId, format, zoneId, null);
                } else {
                    ServeCacheManager.getInstance().updateServeCache(appId, format, zoneId, queue);
                }
            }
        } catch (Exception e) {
            AdNetworks.logException(tag, "popQueue", e);
        }

        return ad;
    }

    /**
     * Parameter order is (appId, zoneId, format), while the cache calls take (appId, format,
     * zoneId). Keep the two orders straight when editing. The result reaches the callback on the
     * UI thread.
     */
    public void loadZone(final String appId, final String zoneId, final String format, final LoadCallback callback) {
        AsyncTask loader = new AsyncTask() {
            protected Integer loadInBackground(Object... params) {
                // 0 = success, -2 = generic failure, -4 = no ads
                int errorCode = -2;

                try {
                    // 1. Load serving stuff first
                    AdQueue serveQueue = ServeCacheManager.getInstance().getServeCache(appId, format, zoneId);

                    // A non-empty cached queue counts as success with no network call. The zone is
                    // refetched only after scheduleAd drains the cache.
                    if (serveQueue != null && serveQueue.ads != null && serveQueue.ads.size() != 0) {
                        return 0;
                    }

                    // 2. Load ad queue info, if necessary
                    String payloadString = ZoneFetcher.getInstance().fetchZone(zoneId);

                    if (payloadString != null && payloadString.length() != 0) {
                        // 3. Inflate JSON
                        JSONObject payloadObj = new JSONObject(payloadString);

                        // optInt falls back to -1, so a missing or non-numeric code is a failure,
                        // and errorCode stays -2.
                        if (payloadObj.optInt("code", -1) == 0) {
                            // 3.1. Inflate inner details
                            JSONObject detailObj = payloadObj.optJSONObject("data");

                            if (detailObj != null) {
                                // 3.2. Load data collections
                                JSONArray dataOutputs = detailObj.optJSONArray("item");

                                if (dataOutputs != null) {
                                    // An empty item array means no ads (-4). A malformed payload
                                    // stays a generic failure (-2).
                                    if (dataOutputs.length() == 0) {
                                        errorCode = -4;
                                    } else {
                                        // 3.3. Go through list of ad objects from network MS
                                        AdQueue payloadQueue = new AdQueue();

                                        for (int idx = 0; idx < dataOutputs.length(); idx++) {
                                            // 3.3.1 Init temp ad components collectibles and JSON references
                                            JSONObject adObj = dataOutputs.optJSONObject(idx);

                                            if (adObj != null) {
                                                // 3.3.2. Check supported network
                                                String network = adObj.optString("network");

                                                if (network != null) {
                                                    // The network must match and also be enabled for
                                                    // this format. Unknown or disabled networks are
                                                    // skipped without an error.
                                                    if (AdNetworks.isSupported("google", format) && network.equals("google")) {
                                                        // 3.3.3. Deserialize Google ad object
                                                        GoogleAd ad = GoogleAd.fromJson(adObj);

                                                        // An entry lacking a required field deserializes to
                                                        // null and is dropped. The rest of the list is still
                                                        // processed.
                                                        if (ad == null) {
                                                            continue;
                                                        }

                                                        // 3.3.4. Push GoogleAd to queue
                                                        payloadQueue.ads.add(ad);
                                                    } else if (AdNetworks.isSupported("facebook", format) && network.equals("facebook")) {
                                                        // 3.3.5. Deserialize Facebook ad object
                                                        FacebookAd ad = FacebookAd.fromJson(adObj);

                                                        if (ad == null) {
                                                            continue;
                                                        }

                                                        // 3.3.6. Push FacebookAd to queue
                                                        payloadQueue.ads.add(ad);
                                                    }
                                                }
                                            }
                                        }

                                        // If every item was filtered out, the result still reads
                                        // as no ads (-4). A failed cache write is a generic
                                        // failure.
                                        if (payloadQueue.ads.size() == 0) {
                                            errorCode = -4;
                                        } else if (ServeCacheManager.getInstance().setServeCache(appId, format, zoneId, payloadQueue)) {
                                            // 3.3.7. Save ad queue info
                                            errorCode = 0;
                                        } else {
                                            errorCode = -2;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    AdNetworks.logException(tag, "loadNativeAds", e);
                }

                return errorCode;
            }

            protected void dispatchResult(Integer errorCode) {
                if (errorCode.intValue() == 0) {
                    callback.onLoaded();
                } else {
                    callback.onError(errorCode, AdsErrorMessages.getErrorMessage(errorCode));
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(Object errorCode) {
                dispatchResult((Integer) errorCode);
            }};

        // executeOnExecutor exists only from Honeycomb on. The pool executor keeps this task from
        // waiting behind other serially queued AsyncTasks.
        if (SdkCompat.isHoneycombOrLater()) {
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loader.execute();
        }
    }

    /**
     * Only pops from the cache and never fetches. loadZone must fill the cache first, or
     * onEmpty fires.
     */
    public void scheduleAd(final String appId, final String zoneId, final String format, final ScheduleCallback callback) {
        AsyncTask loader = new AsyncTask() {
            protected Object loadInBackground(Object... params) {
                Object adPayload = null;

                try {
                    adPayload = popAd(appId, format, zoneId);
                } catch (Exception e) {
                    AdNetworks.logException(tag, "scheduleNativeAds", e);
                }

                return adPayload;
            }

            protected void dispatchResult(Object adPayload) {
                try {
                    // 10. Fire callback
                    if (adPayload == null) {
                        AdNetworks.logError(tag, "scheduleNativeAds - onAdsEmpty");
                        callback.onEmpty();
                    } else if (adPayload instanceof GoogleAd) {
                        AdNetworks.logError(tag, "scheduleNativeAds - onAdsGoogle");
                        GoogleAd ad = (GoogleAd) adPayload;
                        callback.onGoogleAd(ad);
                    } else if (adPayload instanceof FacebookAd) {
                        AdNetworks.logError(tag, "scheduleNativeAds - onAdsFacebook");
                        FacebookAd ad = (FacebookAd) adPayload;
                        callback.onFacebookAd(ad);
                    }
                } catch (Exception e) {
                    AdNetworks.logException(tag, "scheduleNativeAds", e);
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(Object adPayload) {
                dispatchResult(adPayload);
            }};

        if (SdkCompat.isHoneycombOrLater()) {
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loader.execute();
        }
    }
}
