/*
 * Launches the main screen, checks that the home fragment is shown with a step count of "0" while
 * the task fragment stays hidden, then writes the whole window to a PNG. Native graphics mode is
 * what makes drawing into a Bitmap give real pixels. The qualifiers fix a 360 by 640 dp screen at
 * xhdpi, a factor of two, so the picture comes out at about 720 by 1280 pixels.
 */
package com.valdania.pedometer.goquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.valdania.pedometer.goquan.activity.MainActivity;
import com.valdania.pedometer.goquan.fragment.MainFragment;
import com.valdania.pedometer.goquan.fragment.TaskFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start (README's start command): MainActivity against the app server stand-in, and a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void startsOnHomeWithTodaysSteps() throws Exception {
        try (ActivityController<MainActivity> controller = Harness.start()) {
            MainActivity activity = controller.get();
            assertFalse(Harness.fragment(activity, MainFragment.class).isHidden());
            assertTrue(Harness.fragment(activity, TaskFragment.class).isHidden());
            assertEquals("0", ((TextView) activity.findViewById(R.id.main_text_step)).getText().toString());

            // The capture waits until the app has sent its category request, so it shows the
            // screen after the launch's loading has begun.
            Harness.waitFor(() -> !Harness.requests("get_category_all").isEmpty());
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory; without a target folder
            // there, opening the stream throws and the test fails. PNG is lossless, so the quality
            // of 100 is ignored.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
