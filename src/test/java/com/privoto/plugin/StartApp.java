/*
 * Starts the demo app with its application class and prints every text and hint on the first
 * screen. It then clicks the button whose id name is given by -Dclick. The screen that click opens
 * is printed, followed by the last toast. The opened screen is found by checking the activities
 * started from the application and then those started from MainActivity. The helpers turn that
 * intent into an activity class, build it and walk its view tree.
 */
package com.privoto.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README), left out of the test run: launches XQApplication and MainActivity
 * under Robolectric against the backend stand-in, prints what the screen shows, clicks the button
 * named by -Dclick (default login) and prints the screen that opens.
 */
public class StartApp extends SdkTestBase {

    @Test
    public void start() {
        MainActivity main = startDemo();
        System.out.println("== " + RuntimeEnvironment.getApplication().getClass().getName()
                + " / MainActivity, backend stand-in at " + BACKEND);
        print(content(main));
        String click = System.getProperty("click", "login");
        System.out.println("== click: " + click);
        // The id is looked up by its name in the app's resources, so -Dclick=login clicks
        // R.id.login.
        main.findViewById(main.getResources().getIdentifier(click, "id", main.getPackageName())).performClick();
        // A timeout here is not a failure: the AssertionError is swallowed so the last toast still
        // gets printed.
        try {
            // A click may first ask the backend; a button that opens nothing shows a toast only.
            clockAheadUntil("a screen to open", 3000, 20,
                    () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                            || shadowOf(main).peekNextStartedActivity() != null);
        } catch (AssertionError noScreen) {
            // nothing opened
        }
        // Activities started through the application context are checked first, then those started
        // from MainActivity itself.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(main).getNextStartedActivity();
        }
        if (next != null) {
            Activity opened = Robolectric.buildActivity(activityClass(next), next).setup().get();
            // Polls until the new screen has at least one visible text, so its content is not
            // printed empty.
            waitUntil("the screen to show", () -> !shown(content(opened), "  ").isEmpty());
            System.out.println("== opened " + opened.getClass().getName());
            print(content(opened));
        }
        System.out.println("== last toast: " + ShadowToast.getTextOfLatestToast());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent's component names the activity class, which is loaded here so Robolectric
            // can build it; a missing class ends the run with an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(View root) {
        for (String line : shown(root, "  ")) {
            System.out.println(line);
        }
    }

    /** Each text (or hint) that the screen shows, indented by nesting. */
    private static List<String> shown(View view, String indent) {
        List<String> lines = new ArrayList<>();
        // A hidden view hides its whole subtree, so nothing below it is listed.
        if (view.getVisibility() != View.VISIBLE) {
            return lines;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A TextView with empty text falls back to its hint, and one with neither adds no
            // line.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                lines.add(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of nesting adds one space to the two-space starting indent.
                lines.addAll(shown(((ViewGroup) view).getChildAt(i), indent + " "));
            }
        }
        return lines;
    }
}
