/*
 * Declares one method per Android activity lifecycle stage, plus back press, configuration change,
 * activity result, permission result and new intent, so an implementer can react to each event.
 */
package com.belsavo.sdk.listener;

import android.content.Intent;
import android.content.res.Configuration;

public interface IActivityCallback {
    void onCreate();

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onNewIntent(Intent intent);
}
