/*
 * Counts started and resumed activities on a shared manager to detect app-wide foreground,
 * background and pause transitions. The started count drives foreground and background handling,
 * each gated by its manager flag; the resumed count drives the paused state.
 */
package selrilia.automatic;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import selrilia.log.Logger2;

public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

	public final AutomaticManager manager;

    /**
     * Counters and flags live on the given manager, so every callback changes that shared state.
     */
    public LifecycleCallbacks(AutomaticManager manager) {
        this.manager = manager;
    }

    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
    	
    }

    @Override
    public void onActivityStarted(Activity activity) {
    	
        // First started activity brings the app to the foreground
        if ((++manager.startedCount == 1) && manager.foregroundEnabled) {
            AutomaticManager.setInBackground(manager, false);
            AutomaticManager.handleForeground(manager);
            Logger2.log("AutomaticManager", "onForeground");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    	
        ++manager.resumedCount;
        // Paused is cleared on every resume, not only the first one.
        AutomaticManager.setPaused(manager, false);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    	
        // Going from two resumed activities to one keeps paused false; only reaching zero sets it.
        if (--manager.resumedCount == 0) {
            AutomaticManager.setPaused(manager, true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        
        // Last stopped activity sends the app to the background
    	if ((--manager.startedCount == 0) && manager.backgroundEnabled) {
            AutomaticManager.setInBackground(manager, true);
            // A null token clears every pending callback and message on the manager's handler.
            manager.handler.removeCallbacksAndMessages(null);
            Logger2.log("AutomaticManager", "onBackground");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    	
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    	
    }
	
}
