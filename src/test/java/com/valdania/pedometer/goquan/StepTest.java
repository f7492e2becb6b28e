/*
 * Checks step counting from a step-detector sensor through the step service to the home tab's
 * count and to the basepedo database's row for the day. walk() adds the sensor before creating the
 * service, so the service can find it when it starts. It then launches the main screen and sends
 * one detector event per step.
 */
package com.valdania.pedometer.goquan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.valdania.pedometer.goquan.activity.MainActivity;
import com.valdania.pedometer.goquan.bean.StepData;
import com.valdania.pedometer.goquan.service.StepService;
import com.valdania.pedometer.goquan.utils.DbUtils;
import com.valdania.pedometer.goquan.utils.XUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StepTest {

    /** Starts the step service on a phone with a step detector, then the app, and walks the steps. */
    private static String walk(int steps) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        sensors.addSensor(detector);
        Robolectric.buildService(StepService.class).create();
        try (ActivityController<MainActivity> controller = Harness.start()) {
            for (int i = 0; i < steps; i++) {
                // Each event goes to every listener registered with the sensor manager, and a step
                // detector reports 1.0 for each step.
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(detector, new float[]{1f}).build());
            }
            return ((TextView) controller.get().findViewById(R.id.main_text_step)).getText().toString();
        }
    }

    private static List<StepData> row(String day) {
        DbUtils.createDb(RuntimeEnvironment.getApplication(), "basepedo");
        return DbUtils.getQueryByWhere(StepData.class, "today", new String[]{day});
    }

    @Test
    public void eachStepShowsOnTheHomeTabAndLandsInTodaysRow() throws Exception {
        assertEquals("3", walk(3));
        // Today's row, looked up by the date string the app uses, holds the count as text.
        assertEquals("3", row(XUtils.getStringDate()).get(0).getStep());
    }

    @Test
    public void anEarlierDayIsNotTodaysCount() throws Exception {
        StepData yesterday = new StepData();
        yesterday.setToday("2000-01-01");
        yesterday.setStep("500");
        // Called only for its createDb, so the insert below goes to basepedo; the returned list is
        // unused.
        row("2000-01-01");
        DbUtils.insert(yesterday);

        // The earlier day's 500 steps neither add to today's count nor change, so one step shows
        // as 1.
        assertEquals("1", walk(1));
        assertEquals("500", row("2000-01-01").get(0).getStep());
    }
}
