/*
 * Acts as the common parent the SDK's started services extend; any bindService call receives no
 * IBinder, so clients cannot connect.
 */
package com.privoto.plugin.library;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the SDK's services: an ordinary started service; binding is not supported.
 */
public class DLBasePluginService extends Service implements DLServicePlugin {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
