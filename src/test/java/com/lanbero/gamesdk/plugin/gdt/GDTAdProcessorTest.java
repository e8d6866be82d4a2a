/*
 * Drives GDTAdProcessor the way the SDK does. Each test adjusts the config that setUp fills, calls
 * start(), sends commands through the base digest, and lets the main looper run so delayed loads
 * and timers fire. It then compares the replies in the order they were sent. The idle times used
 * show the behaviour: an error answers within 400 ms, a reward video loads and plays within 1500
 * ms, and preloading starts five seconds after register.
 */
package com.lanbero.gamesdk.plugin.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.lanbero.gamesdk.plugin.ProcessorTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

public class GDTAdProcessorTest extends ProcessorTestBase {
    /**
     * The error text every show action replies with when no activity is bound.
     */
    private static final String BIND_FIRST = "please invoke GameSDK.getInstance().bindActivity first!";
    /**
     * The load error for an empty slot. Video errors prefix it with "1 : ", banners with "AdError
     * 1: ", and interactions pass it through unchanged.
     */
    private static final String NO_AD = "no ad for an empty position ID";

    /**
     * Destroying an instance of this class counts as leaving a pending reward video; destroying a
     * plain Activity does not.
     */
    public static class PortraitADActivity extends Activity {
    }

    @Before
    public void setUp() {
        processor = new GDTAdProcessor(RuntimeEnvironment.getApplication());
        config.GDTAppID = "gdt-app";
        // A 3000 ms wait lets normal loads finish well before any timeout.
        config.VideoAdMaxWaitTime = 3000;
    }

    @Test
    public void registerTakesTheAdsInfoAndPreloadsItsSlotsFiveSecondsLater() {
        // The app ID is empty here, yet init succeeds because the "gdt" AdsInfo supplies appId.
        // Compare showActionsFailWhenInitFails, where there is no AdsInfo.
        config.GDTAppID = "";
        // 100 ms is shorter than a load, so a fresh load would time out and only a preloaded ad
        // can succeed.
        config.VideoAdMaxWaitTime = 100;
        config.AdsInfo.put("gdt", Map.of("appId", "gdt-info-app", "rewardVideosSlotIDs", slots("rv")));
        start();
        // 5400 ms covers the five-second preload delay plus the load time.
        idle(5400);
        // A load would time out: the preloaded ad plays at once.
        digest(1500, "gdt-rewardedvideo", "slotId", "rv");
        // No load reply comes before the success, because the preloaded ad plays straight away;
        // the load after it prepares the next ad.
        assertEquals(List.of("gdt-rewardedvideo {code=0}", "gdt-rewardedvideo-load {slotID=rv}"), replies());
    }

    @Test
    public void rewardVideoLoadsPlaysAndLoadsTheNextAd() {
        start();
        digest(1500, "gdt-rewardedvideo", "slotId", "rv");
        // The first request loads, plays, and then loads again for the next request.
        assertEquals(List.of("gdt-rewardedvideo-load {slotID=rv}", "gdt-rewardedvideo {code=0}",
                "gdt-rewardedvideo-load {slotID=rv}"), replies());

        // This lets the reload finish, so the second request finds an ad ready and skips the load.
        idle(400);
        digest(1500, "gdt-rewardedvideo", "slotId", "rv");
        assertEquals(List.of("gdt-rewardedvideo {code=0}", "gdt-rewardedvideo-load {slotID=rv}"), replies());
    }

    @Test
    public void rewardVideoLoadErrorRepliesAndReportsTheFailure() {
        start();
        // The empty slot makes the load fail. The requester gets code -20001, and a separate
        // load-fail event carries the bare message.
        digest(400, "gdt-rewardedvideo", "slotId", "");
        assertEquals(List.of("gdt-rewardedvideo-load {slotID=}",
                "gdt-rewardedvideo {code=-20001, msg=1 : " + NO_AD + "}",
                "gdt-rewardedvideo-load-fail {errMsg=" + NO_AD + ", slotID=}"), replies());
    }

    @Test
    public void rewardVideoTimesOutPastTheMaxWaitTime() {
        // 100 ms is shorter than the load, so the 200 ms idle below reaches the timeout first.
        config.VideoAdMaxWaitTime = 100;
        start();
        digest(200, "gdt-rewardedvideo", "slotId", "rv");
        assertEquals(List.of("gdt-rewardedvideo-load {slotID=rv}", "gdt-rewardedvideo {code=-20001, msg=timeout}"),
                replies());

        // The ad that loads after the timeout is kept, not played, and the next request plays it at once.
        idle(1500);
        assertEquals(List.of(), replies());
        digest(1500, "gdt-rewardedvideo", "slotId", "rv");
        assertEquals(List.of("gdt-rewardedvideo {code=0}", "gdt-rewardedvideo-load {slotID=rv}"), replies());
    }

    @Test
    public void rewardVideoKeepsToItsOwnLoadWhilePreloadsRunOrFail() {
        // Two preload slots: "rv" loads, while the empty one fails.
        config.AdsInfo.put("gdt", Map.of("rewardVideosSlotIDs", slots("rv", "")));
        start();
        // 4900 ms is just before the five-second preload, so the requested load is still running
        // when the preloads start.
        idle(4900);
        // The preload of "rv" starts while the requested ad loads; the failing preload answers no request.
        digest(1500, "gdt-rewardedvideo", "slotId", "rv");
        assertEquals(List.of("gdt-rewardedvideo-load {slotID=rv}", "gdt-rewardedvideo-load {slotID=rv}",
                "gdt-rewardedvideo-load {slotID=}", "gdt-rewardedvideo-load-fail {errMsg=" + NO_AD + ", slotID=}",
                "gdt-rewardedvideo {code=0}", "gdt-rewardedvideo-load {slotID=rv}"), replies());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerIsPlacedInPixelsWithItsHeightCutToTheWidth() {
        start();
        // At xhdpi (density 2), left 10 becomes 20 px, width 320 becomes 640 px, and top 100 and
        // height 100 become 200 px each, so the bottom is at 400 px.
        digest(400, "gdt-showbanner", "slotId", "banner", "adSize", 0,
                "style", Map.of("left", 10, "top", 100, "width", 320, "height", 100));
        assertEquals(List.of("gdt-showbanner {code=0}"), replies());
        // 640 px wide gives 100 px high; the bottom stays at 400 px.
        assertPlace(lastOnDecor(), 20, 300, 640, 100);
        // The banner's holder on the decor has exactly one child.
        assertEquals(1, ((ViewGroup) lastOnDecor()).getChildCount());

        digest(400, "gdt-showbanner", "slotId", "banner", "adSize", 0,
                "style", Map.of("left", 0, "top", 0, "width", 320, "height", 100));
        assertPlace(lastOnDecor(), 0, 0, 640, 200);
    }

    @Test
    public void bannerErrors() {
        start();
        // The child count is kept to prove that the failed show adds nothing to the decor.
        int children = decor.getChildCount();
        digest(400, "gdt-showbanner", "slotId", "", "adSize", 0,
                "style", Map.of("left", 0, "top", 0, "width", 320, "height", 50));
        assertEquals(List.of("gdt-showbanner {code=-20001, msg=AdError 1: " + NO_AD + "}"), replies());
        assertEquals(children, decor.getChildCount());

        // This command lacks adSize, and the next one lacks style; both fail with a
        // NullPointerException.
        digest(0, "gdt-showbanner", "slotId", "banner", "style", Map.of());
        digest(0, "gdt-showbanner", "slotId", "banner", "adSize", 0);
        // The replies arrive in this order: first error, hide, second error. remove(1) takes the
        // hide out, leaving the two errors.
        List<String> replies = replies();
        // The show that gets past its adSize hides the banner held before it fails.
        assertEquals("gdt-hidebanner {code=0}", replies.remove(1));
        assertEquals(2, replies.size());
        for (String reply : replies) {
            // The message begins with the class name of the caught exception.
            assertTrue(reply, reply.startsWith("gdt-showbanner {code=-20001, msg=java.lang.NullPointerException"));
        }
    }

    @Test
    public void hideBannerRemovesItOnlyWhenShown() {
        start();
        // A hide with no banner shown sends no reply and does not fail.
        digest(400, "gdt-hidebanner");
        assertEquals(List.of(), replies());

        int children = decor.getChildCount();
        for (int i = 0; i < 2; i++) {
            digest(400, "gdt-showbanner", "slotId", "banner", "adSize", 0,
                    "style", Map.of("left", 0, "top", 0, "width", 320, "height", 50));
        }
        digest(0, "gdt-hidebanner");
        // A second show hides the first banner.
        assertEquals(List.of("gdt-showbanner {code=0}", "gdt-hidebanner {code=0}", "gdt-showbanner {code=0}",
                "gdt-hidebanner {code=0}"), replies());
        // The decor's child count is back to where it started, so both banners were removed.
        assertEquals(children, decor.getChildCount());
    }

    @Test
    public void interactionIsShownOrFailsWithTheSdkMessage() {
        start();
        digest(400, "gdt-show-interaction", "slotId", "interaction");
        digest(400, "gdt-show-interaction", "slotId", "");
        // The interaction error carries the load message without any prefix.
        assertEquals(List.of("gdt-show-interaction {code=0}", "gdt-show-interaction {code=-20001, msg=" + NO_AD + "}"),
                replies());
    }

    @Test
    public void showActionsNeedABoundActivity() {
        // The processor is registered but never bound, so every show action fails at once with
        // BIND_FIRST.
        processor.register(config);
        for (String action : List.of("gdt-rewardedvideo", "gdt-showbanner", "gdt-show-interaction")) {
            digest(0, action, "slotId", "slot");
            assertEquals(List.of(action + " {code=-20001, msg=" + BIND_FIRST + "}"), replies());
        }
    }

    @Test
    public void showActionsFailWhenInitFails() {
        // With an empty app ID and no AdsInfo, init fails, and every show answers with this
        // message as it stands.
        config.GDTAppID = "";
        start();
        for (String action : List.of("gdt-rewardedvideo", "gdt-showbanner", "gdt-show-interaction")) {
            digest(0, action, "slotId", "slot");
            assertEquals(List.of(action + " {code=-20001, msg=GDT innit error}"), replies());
        }
    }

    @Test
    public void leavingTheAdActivityTellsTheLastRewardVideoRequester() {
        // The ad activity is built and destroyed up front; only the reference is passed to
        // onActivityDestroyed later.
        Activity adActivity = Robolectric.buildActivity(PortraitADActivity.class).setup().destroy().get();
        start();
        // A video that played through was not left.
        digest(1500, "gdt-rewardedvideo", "slotId", "rv");
        replies();
        // The video played through, so no request is pending and nothing is replied.
        processor.onActivityDestroyed(adActivity);
        assertEquals(List.of(), replies());

        // With no idle, this request is still loading when the activities are destroyed.
        digest(0, "gdt-rewardedvideo", "slotId", "rv");
        replies();
        // A plain Activity is not the ad activity, so the pending request is not answered.
        processor.onActivityDestroyed(Robolectric.buildActivity(Activity.class).setup().destroy().get());
        assertEquals(List.of(), replies());

        processor.onActivityDestroyed(adActivity);
        processor.onActivityDestroyed(adActivity);
        // Two destroys give a single reply: the requester is told once and then forgotten.
        assertEquals(List.of("gdt-rewardedvideo {code=-20001, msg=app leave}"), replies());
    }
}
