/*
 * Runs both ad plug-ins once, start to finish, inside one Robolectric test: it builds a game
 * activity and a config, then registers each plug-in and binds it to that activity, sends four
 * show commands, runs the main looper, and destroys the activity. The mPlugins array is shared by
 * run and send, and its order decides which plug-in is offered a command first. Each reply comes
 * back through the single mProxy and is printed.
 */
package com.lanbero.gamesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.plugin.gdt.GDTAdProcessor;
import com.lanbero.gamesdk.plugin.tt.WxAdProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

/**
 * Does the part of the SDK that hosts the plug-ins, which is not here, under Robolectric: both
 * plug-ins against the ad SDK stand-ins in stubs/, replies printed. Run it with
 * mvn -q test -Dtest=PluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    /**
     * Every plug-in replies through this one proxy, so the printed lines show each reply's action
     * and extra in the order they are sent.
     */
    private final ICommandProxy mProxy = cmd -> System.out.println("reply " + cmd.action + " " + cmd.extra);
    private BaseCommandProcessor[] mPlugins;

    @Test
    public void run() {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        GameSDKConfig config = new GameSDKConfig();
        config.GDTAppID = "gdt-app";
        config.WxAdAppID = "tt-app";
        // This is the video load timeout in ms; the 3-second idle below is long enough for a load
        // that takes this long to time out.
        config.VideoAdMaxWaitTime = 3000;
        Context context = RuntimeEnvironment.getApplication();
        mPlugins = new BaseCommandProcessor[]{new GDTAdProcessor(context), new WxAdProcessor(context)};
        for (BaseCommandProcessor plugin : mPlugins) {
            // Register comes before bindActivity, the same order the test base uses in start().
            plugin.register(config);
            plugin.bindActivity(game.get());
        }
        // The tests show style values scaled by screen density: at xhdpi, a width of 320 becomes
        // 640 px.
        Map<String, Integer> style = Map.of("left", 0, "top", 600, "width", 320, "height", 50);
        send("gdt-showbanner", Map.of("slotId", "gdt-banner", "adSize", 0, "style", style));
        send("gdt-rewardedvideo", Map.of("slotId", "gdt-video"));
        send("tt-ad-showbanner", Map.of("slotId", "tt-banner", "adSize", 0, "style", style));
        send("tt-ad-rewardedvideo", Map.of("slotId", "tt-video"));
        // Robolectric's main looper runs delayed callbacks only when it is idled. Without this
        // call, no load would finish and only the immediate replies would print.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        game.destroy();
        for (BaseCommandProcessor plugin : mPlugins) {
            // Each plug-in is told directly that the game activity has been destroyed.
            plugin.onActivityDestroyed(game.get());
        }
    }

    /**
     * Hands the command to each plug-in until one takes it.
     */
    private void send(String action, Map<String, Object> extra) {
        Command cmd = new Command(action);
        cmd.extra = extra;
        System.out.println("send " + action + " " + extra);
        for (BaseCommandProcessor plugin : mPlugins) {
            // digest returns true when a plug-in handled the command. The first plug-in to take it
            // ends the loop, and a command that no plug-in takes gets no reply.
            if (plugin.digest(cmd, mProxy)) {
                return;
            }
        }
    }
}
