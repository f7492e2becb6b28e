/*
 * Listens to the step-detector sensor from onCreate to onDestroy. For each sensor event it reads
 * today's row from the basepedo database, adds one step, writes it back and posts the updated
 * StepData on the greenrobot EventBus, not the app's own bus. onBind returns null, so the service
 * can be started but not bound.
 */
package com.valdania.pedometer.goquan.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.valdania.pedometer.goquan.bean.StepData;
import com.valdania.pedometer.goquan.utils.DbUtils;
import com.valdania.pedometer.goquan.utils.XUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/** Counts steps: each step the step detector reports adds one to today's StepData, which is then posted. */
public class StepService extends Service implements SensorEventListener {

    private SensorManager sensorManager;

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The step detector reports one event per detected step, which is why each callback adds
        // exactly one.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        String today = XUtils.getStringDate();
        // DbUtils works on one shared connection; calling this each time makes the count go to
        // basepedo even if another database was opened since, and costs nothing when basepedo is
        // already open.
        DbUtils.createDb(this, "basepedo");
        // Finds the row keyed by today's date string; an empty list means this is the day's first
        // step.
        List<StepData> list = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{today});
        StepData data;
        if (list.isEmpty()) {
            data = new StepData();
            data.setToday(today);
            data.setStep("1");
            DbUtils.insert(data);
        } else {
            data = list.get(0);
            // The count is stored as text, so it is parsed, incremented and written back as text:
            // "41" becomes "42".
            data.setStep(String.valueOf(Integer.parseInt(data.getStep()) + 1));
            DbUtils.update(data);
        }
        // Subscribers receive the same StepData object that was just written.
        EventBus.getDefault().post(data);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
