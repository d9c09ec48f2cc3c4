package selrilia.automatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * AutomaticManager is built by nothing in the app, so the test builds it with the application and
 * moves activities through their lifecycle; LifecycleCallbacks keeps the manager's state and logs
 * each change under the tag "AutomaticManager".
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleCallbacksTest {

    private AutomaticManager manager;

    @Before
    public void setUp() {
        manager = new AutomaticManager((Application) RuntimeEnvironment.getApplication());
    }

    @Test
    public void backgroundAfterTheLastActivityStopsForegroundWhenOneStarts() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(manager.inBackground);
        assertEquals(List.of("onForeground"), reports());

        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        assertFalse("one activity still started", manager.inBackground);

        second.pause().stop();
        assertTrue(manager.inBackground);
        assertEquals(List.of("onForeground", "onBackground"), reports());

        first.restart().resume();
        assertFalse(manager.inBackground);
        assertEquals(List.of("onForeground", "onBackground", "onForeground"), reports());
    }

    @Test
    public void pausedOnlyWhenNoActivityRemainsResumed() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(manager.paused);
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();

        first.pause();
        assertFalse(manager.paused);
        second.pause();
        assertTrue(manager.paused);
        second.resume();
        assertFalse(manager.paused);
    }

    @Test
    public void goingToBackgroundDropsWorkPostedOnTheManager() {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        List<String> ran = new ArrayList<>();
        manager.handler.postDelayed(() -> ran.add("posted"), 1000);

        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(manager.inBackground);
        assertTrue(ran.isEmpty());
    }

    private static List<String> reports() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AutomaticManager")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
