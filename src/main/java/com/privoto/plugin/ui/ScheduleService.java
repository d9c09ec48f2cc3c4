/*
 * Sends heartbeats from a background thread. Each start command is queued on a HandlerThread's
 * looper, and the handler sends the cached user id, session id and action type 3 every five
 * minutes while the cached user counts as logged in. When that loop ends, the handler stops the
 * service for that start id. Messages run one at a time on the single looper, so a later start
 * command waits until the current loop ends.
 */
package com.privoto.plugin.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.library.DLBasePluginService;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleService extends DLBasePluginService {
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;


    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread(ScheduleService.class.getSimpleName());
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
        // If the process is killed before stopSelf, the system restarts the service and redelivers
        // the last intent, which restarts the loop.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mServiceLooper.quit();
    }

    private void onHandleIntent(Intent intent) {
        // The login check runs before each heartbeat, so a logout ends the loop at the next
        // five-minute wake-up at the latest.
        while (Cache.getInstance().checkUserLogin()) {
            JSONObject jb = new JSONObject();
            try {
                jb.put("userId", Cache.getInstance().getCache().getUid());
                jb.put("sessionId", Cache.getInstance().getCache().getSessionID());
                jb.put("actionType", 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GetDataImpl.getInstance(ScheduleService.this).heartbeat(jb.toString());
            try {
                // 5 * 60 * 1000 = 300000 ms; an interrupt is only printed and the loop goes on.
                Thread.sleep(5 * 60 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
            stopSelf(msg.arg1);
        }
    }
}
