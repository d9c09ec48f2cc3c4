package com.privoto.plugin.library;

import android.app.Activity;

/**
 * Base of the SDK's activities. In internal mode the activity owns its window itself, so
 * {@link #that} is this activity; it is set by the field initialiser and is never null.
 */
public class DLBasePluginActivity extends Activity implements DLPlugin {

    /**
     * The activity that owns the window: dialogs, toasts and startActivity go through it.
     */
    protected Activity that = this;
}
