/*
 * Drives WxAdProcessor through the shared test base. It covers registering, banners, reward and
 * full-screen videos, interactions, splash ads, and leaving a video activity. TTAdNative answers
 * each load on the main looper 300 ms after the request, so a 400 ms idle lets one load finish,
 * and 1500 ms also lets a video open and close. Each test calls start() or binds by hand, sends
 * commands, idles the looper, and checks the replies in order.
 */
package com.lanbero.gamesdk.plugin.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

public class WxAdProcessorTest extends ProcessorTestBase {
    /**
     * The load error for an empty code ID; it is replied as msg unchanged.
     */
    private static final String NO_AD = "no ad for an empty code ID";
    /**
     * At xhdpi (density 2), this style becomes left 20, top 40, width 600 and height 100 px.
     */
    private static final Map<String, Integer> STYLE = Map.of("left", 10, "top", 20, "width", 300, "height", 50);
    /**
     * The last reply of each video kind once the video closes: reward videos reply code 0, and
     * full-screen videos report isPlayFinish.
     */
    private static final Map<String, String> CLOSED = Map.of("tt-ad-rewardedvideo", "tt-ad-rewardedvideo {code=0}",
            "tt-ad-fullscreenvideo", "tt-ad-fullscreenvideo {isPlayFinish=true}");

    /**
     * Destroying one of these activities counts as leaving a video of the matching kind.
     */
    public static class TTRewardVideoActivity extends Activity {
    }

    public static class TTFullScreenVideoActivity extends Activity {
    }

    @Before
    public void setUp() {
        processor = new WxAdProcessor(RuntimeEnvironment.getApplication());
        config.WxAdAppID = "tt-app";
        config.VideoAdMaxWaitTime = 3000;
    }

    @Test
    public void registerInitialisesWithTheAdsInfoAppIdAndPreloadsBothVideoKinds() {
        // With an empty app ID and no AdsInfo, init fails, and digest then returns false even for
        // a hide.
        config.WxAdAppID = "";
        start();
        assertFalse(digest(0, "tt-ad-hidebanner"));

        // 100 ms is shorter than the 300 ms load, so only preloaded ads can play.
        config.VideoAdMaxWaitTime = 100;
        config.AdsInfo.put("toutiao", Map.of("appId", "tt-info-app",
                "rewardVideosSlotIDs", slots("rv"), "fullVideosSlotIDs", slots("fsv")));
        // Calling start again registers with the "toutiao" AdsInfo appId, and this time it
        // succeeds.
        start();
        idle(5400);
        // A load would time out: the preloaded ads play at once.
        assertTrue(digest(1500, "tt-ad-rewardedvideo", "slotId", "rv"));
        digest(1500, "tt-ad-fullscreenvideo", "slotId", "fsv");
        // Each video replies didvisible before its closing reply. No load reply appears for either
        // kind.
        assertEquals(List.of("tt-ad-didvisible {code=0}", "tt-ad-rewardedvideo {code=0}",
                "tt-ad-didvisible {code=0}", "tt-ad-fullscreenvideo {isPlayFinish=true}"), replies());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerIsShownInAContainerAtTheStylePlaceAndADislikeHidesIt() {
        start();
        digest(400, "tt-ad-showbanner", "slotId", "banner", "adSize", 2, "style", STYLE);
        assertEquals(List.of("tt-ad-showbanner {code=0}"), replies());
        ViewGroup container = (ViewGroup) lastOnDecor();
        // 10, 20, 300 and 50 dp, doubled at xhdpi.
        assertPlace(container, 20, 40, 600, 100);
        assertEquals(1, container.getChildCount());

        // A click on the ad view acts as the dislike: within 10 ms the processor replies
        // hidebanner and detaches the container.
        container.getChildAt(0).performClick();
        idle(10);
        assertEquals(List.of("tt-ad-hidebanner {code=0}"), replies());
        assertNull(container.getParent());
    }

    @Test
    public void bannerLoadErrorHidesItThenReplies() {
        start();
        int children = decor.getChildCount();
        digest(400, "tt-ad-showbanner", "slotId", "", "adSize", 0, "style", STYLE);
        // On a load error, the hide reply comes before the error, and no container is left on the
        // decor.
        assertEquals(List.of("tt-ad-hidebanner {code=0}", "tt-ad-showbanner {code=-20001, msg=" + NO_AD + "}"),
                replies());
        assertEquals(children, decor.getChildCount());
    }

    @Test
    public void hideBannerRemovesTheContainer() {
        start();
        int children = decor.getChildCount();
        digest(400, "tt-ad-showbanner", "slotId", "banner", "adSize", 0, "style", STYLE);
        digest(400, "tt-ad-showbanner", "slotId", "banner", "adSize", 0, "style", STYLE);
        digest(0, "tt-ad-hidebanner");
        // A second show hides the first banner.
        assertEquals(List.of("tt-ad-showbanner {code=0}", "tt-ad-hidebanner {code=0}", "tt-ad-showbanner {code=0}",
                "tt-ad-hidebanner {code=0}"), replies());
        // The child count returns to its start, so each show's container was removed.
        assertEquals(children, decor.getChildCount());
    }

    @Test
    public void rewardVideoBecomesVisibleThenSucceedsOnClose() {
        start();
        digest(1500, "tt-ad-rewardedvideo", "slotId", "rv");
        // didvisible comes when the video opens, and the success reply only when it closes.
        assertEquals(List.of("tt-ad-didvisible {code=0}", "tt-ad-rewardedvideo {code=0}"), replies());
    }

    @Test
    public void fullScreenVideoRepliesWhetherItPlayedThrough() {
        start();
        digest(1500, "tt-ad-fullscreenvideo", "slotId", "fsv");
        assertEquals(List.of("tt-ad-didvisible {code=0}", "tt-ad-fullscreenvideo {isPlayFinish=true}"), replies());
    }

    @Test
    public void videoErrors() {
        // Only registered; the loop below unbinds before each action.
        processor.register(config);
        for (String action : List.of("tt-ad-rewardedvideo", "tt-ad-fullscreenvideo")) {
            processor.unbindActivity();
            digest(0, action, "slotId", "video");
            assertEquals(List.of(action + " {code=-20001, msg=please invoke GameSDK.getInstance().bindActivity first!}"),
                    replies());

            processor.bindActivity(activity);
            // After 400 ms the first video is open, so the second request replies "already
            // opened".
            digest(400, action, "slotId", "video");
            // The open video still gets its close.
            digest(1000, action, "slotId", "video");
            assertEquals(List.of("tt-ad-didvisible {code=0}", action + " {code=-20001, msg=already opened}",
                    CLOSED.get(action)), replies());

            // Unbinding before the 300 ms load ends makes the loaded video fail with "play error".
            digest(0, action, "slotId", "unbound-while-loading");
            processor.unbindActivity();
            idle(400);
            processor.bindActivity(activity);
            // With an empty code ID, the load error is replied as it stands.
            digest(400, action, "slotId", "");
            assertEquals(List.of(action + " {code=-20001, msg=play error}", action + " {code=-20001, msg=" + NO_AD + "}"),
                    replies());
        }
    }

    @Test
    public void videoTimeoutRepliesAndStartsTheGameAgain() {
        // 100 ms is shorter than the 300 ms load, so the 200 ms idle below reaches the timeout.
        config.VideoAdMaxWaitTime = 100;
        start();
        for (String action : List.of("tt-ad-rewardedvideo", "tt-ad-fullscreenvideo")) {
            digest(200, action, "slotId", "video");
            assertEquals(List.of(action + " {code=-20001, msg=timeout}"), replies());
            // A timeout also starts the game's own activity class again.
            assertEquals(Activity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // The ad that loads after the timeout is kept, not played, and the next request plays it at once
            // (had it played, it would have closed by now and left the request to load anew).
            idle(1200);
            digest(1500, action, "slotId", "video");
            assertEquals(List.of("tt-ad-didvisible {code=0}", CLOSED.get(action)), replies());
        }
    }

    @Test
    public void aPreloadDuringAFullScreenVideoLeavesItsTimeoutAlone() {
        config.VideoAdMaxWaitTime = 600;
        config.AdsInfo.put("toutiao", Map.of("fullVideosSlotIDs", slots("other")));
        start();
        // The video shows at 4800 ms, the preload starts at 5000 and the wait ends at 5100.
        idle(4500);
        // The request at 4500 ms loads at 4800, and its 600 ms wait ends at 5100. The preload
        // starting at 5000 brings no timeout reply.
        digest(1500, "tt-ad-fullscreenvideo", "slotId", "fsv");
        assertEquals(List.of("tt-ad-didvisible {code=0}", CLOSED.get("tt-ad-fullscreenvideo")), replies());
    }

    @Test
    public void interactionIsRenderedAndShownOrFails() {
        start();
        // The key "hight" is used as it stands; these are the width and height of the interaction.
        digest(400, "tt-ad-interaction", "slotId", "interaction", "width", 300, "hight", 200);
        digest(400, "tt-ad-interaction", "slotId", "");
        assertEquals(List.of("tt-ad-interaction {code=0}", "tt-ad-interaction {code=-20001, msg=" + NO_AD + "}"),
                replies());

        // A width given as a String fails with a ClassCastException, whose class name starts the
        // msg.
        digest(400, "tt-ad-interaction", "slotId", "interaction", "width", "300");
        assertTrue(replies().get(0).startsWith("tt-ad-interaction {code=-20001, msg=java.lang.ClassCastException"));
    }

    @Test
    public void splashCoversTheScreenUntilItsCountdownEnds() {
        start();
        digest(0, "tt-ad-splash", "slotId", "splash");
        ViewGroup container = (ViewGroup) lastOnDecor();
        // The splash container is as wide as the screen in pixels.
        assertEquals(decor.getResources().getDisplayMetrics().widthPixels, container.getLayoutParams().width);
        idle(400);
        assertEquals(1, container.getChildCount());
        // The ad view is added once the 300 ms load finishes, and is gone about five seconds
        // later.
        idle(5000);
        assertEquals(0, container.getChildCount());

        // An empty code ID adds nothing to the new container and sends no reply at all.
        digest(400, "tt-ad-splash", "slotId", "");
        assertEquals(0, ((ViewGroup) lastOnDecor()).getChildCount());
        assertEquals(List.of(), replies());

        processor.unbindActivity();
        digest(0, "tt-ad-splash", "slotId", "splash");
        // With no activity bound, the splash fails with a NullPointerException.
        assertTrue(replies().get(0).startsWith("tt-ad-splash {code=-20001, msg=java.lang.NullPointerException"));
    }

    @Test
    public void leavingAVideoActivityTellsTheLastRequesterOfThatKind() {
        // Built and destroyed before start; only the reference is used later.
        Activity rvActivity = Robolectric.buildActivity(TTRewardVideoActivity.class).setup().destroy().get();
        start();
        // A video that closed was not left.
        digest(1500, "tt-ad-rewardedvideo", "slotId", "rv");
        replies();
        // The reward video already closed, so leaving it answers no one.
        processor.onActivityDestroyed(rvActivity);
        assertEquals(List.of(), replies());

        digest(0, "tt-ad-rewardedvideo", "slotId", "rv");
        digest(0, "tt-ad-fullscreenvideo", "slotId", "fsv");
        // Both requests are still loading. Destroying each kind's activity answers that kind's
        // requester with "leave app".
        processor.onActivityDestroyed(rvActivity);
        processor.onActivityDestroyed(Robolectric.buildActivity(TTFullScreenVideoActivity.class).setup().destroy().get());
        assertEquals(List.of("tt-ad-rewardedvideo {code=-20001, msg=leave app}",
                "tt-ad-fullscreenvideo {code=-20001, msg=leave app}"), replies());
    }
}
