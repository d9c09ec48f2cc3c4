package com.privoto.plugin.library.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.privoto.plugin.ui.LoginActivity;
import com.privoto.plugin.ui.MySelfCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DLPluginManagerTest {

    /** As the bind-phone tip does: from a Timer thread, with the application context. */
    @Test
    public void startsThePluginClassWithItsExtrasInANewTaskFromATimerThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DLIntent intent = new DLIntent("com.privoto.plugin", MySelfCenterActivity.class);
        intent.putExtra("action", "popBindPhoneTip");
        CountDownLatch started = new CountDownLatch(1);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DLPluginManager.getInstance(app).startPluginActivity(app, intent);
                started.countDown();
            }
        }, 10);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        timer.cancel();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MySelfCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("popBindPhoneTip", next.getStringExtra("action"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** As showLogin does: from an activity, the caller's flags only. */
    @Test
    public void fromAnActivityKeepsTheCallersFlags() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DLIntent intent = new DLIntent("com.privoto.plugin", LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        DLPluginManager.getInstance(host).startPluginActivity(host, intent);

        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
    }
}
