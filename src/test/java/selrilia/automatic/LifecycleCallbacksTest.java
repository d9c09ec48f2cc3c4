package selrilia.automatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.privoto.plugin.MainActivity;
import com.privoto.plugin.SdkTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own AutomaticManager, which XQApplication creates, through the LifecycleCallbacks it
 * registers: activities move through their lifecycle, the manager keeps its state, and each change
 * is logged under the tag "AutomaticManager".
 */
public class LifecycleCallbacksTest extends SdkTestBase {

    private AutomaticManager manager;

    @Before
    public void findTheAppsManager() {
        List<Application.ActivityLifecycleCallbacks> registered =
                ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks");
        for (Application.ActivityLifecycleCallbacks callbacks : registered) {
            if (callbacks instanceof LifecycleCallbacks) {
                manager = ((LifecycleCallbacks) callbacks).manager;
            }
        }
        assertNotNull("the app registers its lifecycle callbacks", manager);
    }

    @Test
    public void backgroundAfterTheLastActivityStopsForegroundWhenOneStarts() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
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
