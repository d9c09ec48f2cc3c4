/*
 * Starts a guide chain; each call returns a new Builder bound to the activity, so no settings
 * carry over between guides.
 */
package guide;

import android.app.Activity;

import guide.core.Builder;

/**
 * Entry of the first-time guide overlay: NewbieGuide.with(activity)...show().
 */
public class NewbieGuide {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
