package com.lanbero.gamesdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.ICommandProxy;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Hosts a processor the way the SDK does: commands through digest, replies kept from the proxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProcessorTestBase {
    protected final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    protected final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
    protected final GameSDKConfig config = new GameSDKConfig();
    protected final List<Command> sent = new ArrayList<>();
    protected final ICommandProxy proxy = sent::add;
    protected BaseCommandProcessor processor;

    protected void start() {
        processor.register(config);
        processor.bindActivity(activity);
    }

    /**
     * Sends a command built of its action and key, value pairs, then lets the main looper run ms.
     */
    protected boolean digest(long ms, String action, Object... keyValues) {
        Command cmd = new Command(action);
        cmd.extra = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            cmd.extra.put(keyValues[i], keyValues[i + 1]);
        }
        boolean handled = processor.digest(cmd, proxy);
        idle(ms);
        return handled;
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The replies so far, each as its action and sorted extra, and forgets them.
     */
    protected List<String> replies() {
        List<String> replies = new ArrayList<>();
        for (Command cmd : sent) {
            replies.add(cmd.action + " " + new TreeMap<Object, Object>((Map<?, ?>) cmd.extra));
        }
        sent.clear();
        return replies;
    }

    protected View lastOnDecor() {
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    /**
     * Asserts the view's place and size in pixels.
     */
    protected static void assertPlace(View view, int left, int top, int width, int height) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(List.of(left, top, width, height),
                List.of(params.leftMargin, params.topMargin, params.width, params.height));
    }

    protected static ArrayList<String> slots(String... ids) {
        return new ArrayList<>(List.of(ids));
    }
}
