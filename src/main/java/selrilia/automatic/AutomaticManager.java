/*
 * Holds app-wide lifecycle state. The constructor registers a LifecycleCallbacks bound to this
 * manager on the application, and that class updates the counts and flags through the
 * package-private fields and static setters.
 */
package selrilia.automatic;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * Foreground/background state of the app, kept up to date by the LifecycleCallbacks it registers
 * on the application.
 */
public class AutomaticManager {

    /**
     * Package-private so that LifecycleCallbacks in the same package can change them directly.
     */
    int startedCount;
    int resumedCount;
    boolean foregroundEnabled = true;
    boolean backgroundEnabled = true;
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Both start true, so the app counts as in background and paused until the callbacks report
     * otherwise.
     */
    boolean inBackground = true;
    boolean paused = true;

    public AutomaticManager(Application application) {
        application.registerActivityLifecycleCallbacks(new LifecycleCallbacks(this));
    }

    static void setInBackground(AutomaticManager manager, boolean inBackground) {
        manager.inBackground = inBackground;
    }

    static void setPaused(AutomaticManager manager, boolean paused) {
        manager.paused = paused;
    }

    /** Called when the first activity starts; the code holds no foreground work to run here. */
    static void handleForeground(AutomaticManager manager) {
    }
}
