/*
 * Base class for Robolectric tests. Before each test it resets the app's static singletons and
 * listener lists, and after each test it closes the database. launch adds a step-detector sensor,
 * builds MySteps through setup, then creates StepsService from the intent the activity started.
 * Helpers send step events, pick a page through the tabs and draw frames until the pager settles,
 * and read text views. The class is abstract, so only its subclasses run.
 */
package com.valrora.mysteps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as a person would: MySteps, then the StepsService it asks for. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * These fields are set only by launch; tests that skip launch must not use them.
     */
    ActivityController<MySteps> controller;
    MySteps activity;
    StepsService service;
    Sensor stepSensor;
    Intent startedService;

    @Before
    public void resetStatics() {
        // The app's singletons and event lists outlive a test; each test starts a new app.
        ReflectionHelpers.setStaticField(PersonalPrefs.class, "instance", null);
        ReflectionHelpers.setStaticField(StepsDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(StepsDatabaseHelper.class, "database", null);
        ReflectionHelpers.setStaticField(PrefsStore.class, "instance", null);
        // Listeners left over from earlier tests would otherwise still receive events.
        ReflectionHelpers.setStaticField(EventManager.class, "listeners", new ArrayList());
        ReflectionHelpers.setStaticField(ClientEventManager.class, "listeners", new ArrayList());
        ChartFragment.selection = null;
    }

    @After
    public void closeDatabase() {
        // getInstance creates a helper if the test never made one.
        StepsDatabaseHelper.getInstance(context()).close();
    }

    Context context() {
        return RuntimeEnvironment.getApplication();
    }

    void launch() {
        // Added before launch so that step() can address events to it.
        stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf(sensorManager()).addSensor(stepSensor);
        controller = Robolectric.buildActivity(MySteps.class).setup();
        activity = controller.get();
        // Robolectric records startService calls but does not run them, so the service is built
        // here from the recorded intent.
        startedService = shadowOf(activity).getNextStartedService();
        // Only create runs, so onStartCommand is not called.
        service = Robolectric.buildService(StepsService.class, startedService).create().get();
        // Runs tasks that are due now; the check posted one minute ahead stays pending.
        ShadowLooper.idleMainLooper();
    }

    SensorManager sensorManager() {
        return (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
    }

    void step(int count) {
        for (int i = 0; i < count; i++)
            shadowOf(sensorManager()).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(stepSensor).setValues(new float[] {1f}).build());
    }

    <T extends Fragment> T page(int position) {
        // Selecting the tab goes through PageTabListener to pager.setCurrentItem.
        activity.getActionBar().setSelectedNavigationItem(position);
        // The pager lets pages go only when its scroll settles, which happens while frames are drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 50 frames of 20 ms each advance about one second of looper time.
        for (int frame = 0; frame < 50; frame++) {
            activity.getWindow().getDecorView().draw(canvas);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // page:N is the tag the pages are found by. The result is null if the page was never
        // created, and the cast is unchecked.
        return (T) activity.getFragmentManager().findFragmentByTag("page:" + position);
    }

    View todayPage() {
        // Assumes page 0 is already attached; calling this before launch fails.
        return activity.getFragmentManager().findFragmentByTag("page:0").getView();
    }

    String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
