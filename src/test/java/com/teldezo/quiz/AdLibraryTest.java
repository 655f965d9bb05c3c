/*
 * Checks the ad library's rules through its public entry points. Zones are loaded and popped
 * through AdLoader, and the serve cache is then read directly to see what loadZone and scheduleAd
 * left behind. Each helper starts an asynchronous call and blocks in waitFor until a callback has
 * written into a one-element array or a list. The later tests drive the native controller, both
 * interstitial types and the Google native adapter the same way, and the last one seeds the LRU
 * cache by hand to test expiry.
 */
package com.teldezo.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teldezo.ads.AdsCallback;
import com.teldezo.ads.NativeAdsController;
import com.teldezo.ads.nativead.GoogleNativeAdapter;
import com.teldezo.ads.partner.AdsEventAdapter;
import com.teldezo.ads.partner.InterstitialAdBase;
import com.teldezo.ads.partner.interstitial.FacebookInterstitialAd;
import com.teldezo.ads.partner.interstitial.GoogleInterstitialAd;
import com.teldezo.cache.LruCache;
import com.teldezo.listener.LoadCallback;
import com.teldezo.listener.ScheduleCallback;
import com.teldezo.loader.AdLoader;
import com.teldezo.model.AdQueue;
import com.teldezo.model.FacebookAd;
import com.teldezo.model.GoogleAd;
import com.teldezo.serve.ServeCacheManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The ad library's rules: zones as the stand-in server serves them, the serve cache, reloads. */
public class AdLibraryTest extends AppTestBase {

    /** Loads a native zone through AdLoader as the controllers do; gives 0 or the error code. */
    private static int load(String zone) {
        // Integer.MIN_VALUE means no answer yet, because the callback only ever reports 0 or a
        // negative error code. The one-element array lets the anonymous callback write a result
        // that the lambda below can read.
        final int[] result = {Integer.MIN_VALUE};
        // Arguments follow loadZone's order (appId, zoneId, format), with a null appId and the
        // native format.
        AdLoader.getInstance().loadZone(null, zone, "native", new LoadCallback() {
            @Override
            public void onLoaded() {
                result[0] = 0;
            }

            @Override
            public void onError(int code, String reason) {
                result[0] = code;
            }
        });
        waitFor("the zone " + zone, () -> result[0] != Integer.MIN_VALUE);
        return result[0];
    }

    /** Pops one unit: its id (google unit or facebook placement), or "empty". */
    private static String pop(String zone) {
        // Null means no callback yet. Each of the three callbacks sets a non-null string, so any
        // outcome ends the wait.
        final String[] unit = {null};
        AdLoader.getInstance().scheduleAd(null, zone, "native", new ScheduleCallback() {
            @Override
            public void onEmpty() {
                unit[0] = "empty";
            }

            @Override
            public void onFacebookAd(FacebookAd ad) {
                unit[0] = "facebook " + ad.placementId;
            }

            @Override
            public void onGoogleAd(GoogleAd ad) {
                unit[0] = "google " + ad.unitId;
            }
        });
        waitFor("a unit of " + zone, () -> unit[0] != null);
        return unit[0];
    }

    private static AdQueue cached(String zone) {
        // The cache takes (appId, format, zoneId), unlike loadZone. Null means nothing is cached
        // for the zone.
        return ServeCacheManager.getInstance().getServeCache(null, "native", zone);
    }

    /** A native controller on a zone, as the screens use it; the list records what it heard. */
    private static List<String> loadNative(String zone, NativeAdsController controller) {
        final List<String> heard = new ArrayList<>();
        controller.setZoneId(zone);
        controller.setListener(new AdsCallback() {
            @Override
            public void onLoaded() {
                heard.add("loaded");
            }

            @Override
            public void onError(int code, String message) {
                heard.add("error " + code);
            }
        });
        controller.loadAds();
        // Waits only for the first event. The callers compare the whole list, so any extra event
        // that has arrived by then fails the check.
        waitFor("the native ad of " + zone, () -> !heard.isEmpty());
        return heard;
    }

    @Test
    public void zoneKeepsValidUnitsOfBothNetworksInOrderAndReportsEmptyOrBadZones() {
        // Success caches only the valid units, in the order served: the Facebook placement first,
        // then the Google unit.
        assertEquals(0, load("zone-mixed"));
        AdQueue queue = cached("zone-mixed");
        assertEquals(2, queue.ads.size());
        assertEquals("fb-1", ((FacebookAd) queue.ads.get(0)).placementId);
        assertEquals("g-2", ((GoogleAd) queue.ads.get(1)).unitId);

        // Both of these must give -4, which loadZone returns for an empty item list and also for a
        // list in which every item was dropped.
        assertEquals(-4, load("zone-empty"));
        assertEquals(-4, load("zone-junk"));
        // -2 is loadZone's generic failure, and a failed zone must leave nothing in the cache.
        assertEquals(-2, load("zone-bad"));
        assertEquals(-2, load("zone-none"));
        assertNull(cached("zone-bad"));
    }

    @Test
    public void unitsArePoppedOneAtATimeWithTheRestWrittenBack() {
        load("zone-mixed");
        // Each pop removes the head of the queue and writes the remainder back, so one unit is
        // left after the first pop.
        assertEquals("facebook fb-1", pop("zone-mixed"));
        assertEquals(1, cached("zone-mixed").ads.size());
        assertEquals("google g-2", pop("zone-mixed"));
        // Once the last unit is popped, popAd stores null rather than an empty queue, and the next
        // pop reports empty.
        assertNull(cached("zone-mixed"));
        assertEquals("empty", pop("zone-mixed"));
    }

    @Test
    public void failedUnitsMoveOnToTheNextUpToSixReloads() {
        NativeAdsController six = new NativeAdsController(RuntimeEnvironment.getApplication());
        // zone-fail6 must end in a single loaded event showing the unit headlined good-7.
        assertEquals("[loaded]", loadNative("zone-fail6", six).toString());
        assertEquals("Ad good-7", ((GoogleNativeAdapter.GoogleAdData) six.getNativeAd()).headline);

        NativeAdsController seven = new NativeAdsController(RuntimeEnvironment.getApplication());
        // With zone-fail7 the controller must report -2, hold no ad and leave exactly one unit in
        // the cache.
        assertEquals("[error -2]", loadNative("zone-fail7", seven).toString());
        assertNull(seven.getNativeAd());
        assertEquals(1, cached("zone-fail7").ads.size());
    }

    @Test
    public void aShownInterstitialOfEitherNetworkIsNoLongerLoaded() {
        GoogleAd unit = new GoogleAd();
        unit.appId = "app";
        unit.unitId = "g-int";
        FacebookAd placement = new FacebookAd();
        placement.placementId = "fb-int";
        GoogleInterstitialAd google = new GoogleInterstitialAd(RuntimeEnvironment.getApplication(), unit);
        FacebookInterstitialAd facebook = new FacebookInterstitialAd(RuntimeEnvironment.getApplication(), placement);
        // Runs the same load, show and close sequence for both networks through their common base
        // type.
        for (InterstitialAdBase ad : new InterstitialAdBase[]{google, facebook}) {
            final List<String> heard = new ArrayList<>();
            ad.setListener(new AdsEventAdapter() {
                @Override
                public void onLoaded() {
                    heard.add("loaded");
                }

                @Override
                public void onClosed() {
                    heard.add("closed");
                }
            });
            // load is called on each concrete type.
            if (ad == google) google.load(); else facebook.load();
            waitFor("the interstitial", () -> heard.contains("loaded"));
            assertTrue(ad.isLoaded());
            ad.show();
            waitFor("the close", () -> heard.contains("closed"));
            // After being shown and closed, an interstitial must no longer count as loaded.
            assertFalse(ad.isLoaded());
        }
    }

    @Test
    public void aNativeAdWithoutAnIconStillLoads() {
        GoogleAd unit = new GoogleAd();
        unit.appId = "app";
        unit.unitId = "g-noicon";
        GoogleNativeAdapter adapter = new GoogleNativeAdapter(RuntimeEnvironment.getApplication(), unit);
        final List<String> heard = new ArrayList<>();
        adapter.setListener(new AdsEventAdapter() {
            @Override
            public void onLoaded() {
                heard.add("loaded");
            }
        });
        adapter.loadAdsPartner();
        waitFor("the native ad", () -> !heard.isEmpty());
        assertEquals("Ad g-noicon", ((GoogleNativeAdapter.GoogleAdData) adapter.getAd()).headline);
        // A missing icon leaves iconUri null and does not stop the load.
        assertNull(((GoogleNativeAdapter.GoogleAdData) adapter.getAd()).iconUri);
    }

    @Test
    public void aCachedQueueIsServedUntilItExpires() throws Exception {
        GoogleAd unit = new GoogleAd();
        unit.appId = "app";
        unit.unitId = "cached-unit";
        unit.format = "native";
        AdQueue queue = new AdQueue();
        queue.ads.add(unit);
        // The test relies on this key being the one the serve cache reads for a null appId, the
        // native format and zone-nat. The third argument is the lifetime as this test uses it: 0
        // keeps the entry through the first load.
        LruCache<String, AdQueue> cache = LruCache.getInstance(1024);
        cache.put("default-native-zone-nat", queue, 0);
        // A non-empty cached queue makes loadZone succeed without fetching, so the hand-made unit
        // is the one popped.
        assertEquals(0, load("zone-nat"));
        assertEquals("google cached-unit", pop("zone-nat"));

        // The same queue object, emptied by the pop, gets the unit back, this time with a lifetime
        // of 50 that must lapse within the 100 ms sleep.
        queue.ads.add(unit);
        cache.put("default-native-zone-nat", queue, 50);
        Thread.sleep(100);
        assertNull(cached("zone-nat"));
        // With the entry expired, loadZone fetches zone-nat again. The first unit it serves is
        // popped, and two remain, so the zone served three.
        assertEquals(0, load("zone-nat"));
        assertEquals("google ca-app-pub-0000000000000000/3333333333", pop("zone-nat"));
        assertEquals(2, cached("zone-nat").ads.size());
    }
}
