/*
 * Detects shaking from the accelerometer. The constructor registers this object with SensorManager
 * at game rate. Readings that arrive less than 50 ms after the last accepted one are dropped. For
 * each accepted reading, the change on the three axes since the previous accepted reading becomes
 * a speed figure that is compared with the threshold. Listening lasts until stop is called, and
 * the shake callback can be set or replaced at any time.
 */
package com.privoto.plugin.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测（加速度传感器）
 */
public class SensorManagerHelper implements SensorEventListener {

    /** 速度阈值，超过即视为摇晃 */
    private static final int SPEED_THRESHOLD = 3000;
    /** 两次检测的最小间隔（毫秒） */
    private static final int UPDATE_INTERVAL_TIME = 50;

    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * May stay null; readings are still processed, but no callback fires.
     */
    private OnShakeListener onShakeListener;

    /**
     * The last accepted reading and its time, all zero until the first event.
     */
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;

    public SensorManagerHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        start();
    }

    private void start() {
        // With no sensor service or no accelerometer nothing is registered, so onShake never fires
        // and stop does no harm.
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        // On the first event lastUpdateTime is 0, so the interval is the whole epoch time. The
        // speed then comes out near zero, which keeps the first reading from counting as a shake.
        long timeInterval = currentUpdateTime - lastUpdateTime;
        if (timeInterval < UPDATE_INTERVAL_TIME) {
            return;
        }
        lastUpdateTime = currentUpdateTime;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;

        // Speed is the length of the change vector per millisecond, times 10000. A change of 15
        // over 50 ms gives 15 / 50 * 10000 = 3000, which is just enough to fire.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
