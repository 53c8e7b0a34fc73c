/*
 * Counts steps. Each step-detector event adds one step to today's daily record and to the current
 * hour, resets the idle clock, and sends event 1. From onCreate until onDestroy, a handler runs
 * StepCheckTask once a minute. Receivers track charging and screen state. The counting mode is
 * read from prop_count_state in PrefsStore. Client events are answered through EventManager: 0
 * reports the state, 3 cycles the counting mode, 4 is passed on as 5.
 */
package com.valrora.mysteps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

/**
 * Counts step-detector events into the log and the hourly log, and runs the idle reminder check.
 */
public class StepsService extends Service implements SensorEventListener, ClientEventListener, Runnable {

    // Steps are batched with the screen off only when the sensor FIFO holds at least this many events.
    static final int minFifoEvents = 100;
    // The time of the last step; StepCheckTask measures idle time from it.
    static long startTime;

    /**
     * Used here only to unregister the service in onDestroy.
     */
    SensorManager sensorManager;
    PersonalPrefs settings;
    private StepsDatabaseHelper stepStore;
    private PrefsStore counterState;

    boolean charging = false;
    /**
     * Holds the last result of isCountingActive; event 0 reports this stored value and does not
     * recompute it.
     */
    boolean counting = false;
    /**
     * onSensorChanged drops this many events, one per event, before counting again. Dropped events
     * also leave startTime unchanged.
     */
    int skipEvents = 0;
    /**
     * Set back to 0 by every counted step and raised by one for each idle notification. RulesTest
     * shows StepCheckTask uses it to space out reminders.
     */
    int idleCount = 0;

    private PowerReceiver powerReceiver;
    private ScreenReceiver screenReceiver;
    private StepCheckTask stepCheckTask;
    /**
     * Created with the service on the main thread, so both the minute checks and run use the main
     * looper.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("StepsService", "onCreate()");
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        settings = PersonalPrefs.getInstance(getApplicationContext());
        stepStore = StepsDatabaseHelper.getInstance(getApplicationContext());
        counterState = PrefsStore.getInstance(getApplicationContext());
        // Until the first step, idle time is measured from service creation.
        startTime = System.currentTimeMillis();
        ClientEventManager.registerListener(this);

        // The sticky battery status applies the charging state at once; without one, not charging.
        powerReceiver = new PowerReceiver(this);
        if (registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)) == null)
            powerReceiver.onReceive(this, new Intent(Intent.ACTION_BATTERY_CHANGED));

        screenReceiver = new ScreenReceiver(this);
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, screenFilter);

        stepCheckTask = new StepCheckTask(this);
        // The first check runs one minute after creation; after that, run posts itself again.
        handler.postDelayed(this, 60000);
    }

    @Override
    public void onDestroy() {
        // The pending run is removed first, so no check runs or reposts once the receivers are
        // gone.
        handler.removeCallbacks(this);
        unregisterReceiver(powerReceiver);
        unregisterReceiver(screenReceiver);
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs the StepCheckTask once a minute.
     */
    @Override
    public void run() {
        stepCheckTask.run();
        // The next run is posted only after the task returns, so there is one pending callback at
        // a time.
        handler.postDelayed(this, 60000);
    }

    /**
     * "auto" counts while not charging, "paused" never, "counting" always.
     */
    boolean isCountingActive() {
        // The property must already be set; a null state makes equals fail here.
        String state = counterState.get("prop_count_state");
        // For example, "auto" while charging gives false. Any value other than the three named
        // ones also gives false.
        counting = state.equals("counting") || (state.equals("auto") && !charging);
        return counting;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (skipEvents > 0) {
            skipEvents--;
            return;
        }
        long now = System.currentTimeMillis();
        // Each event counts as exactly one step; the event's values are not read.
        stepStore.saveDailyRecord(settings, now, 1);
        // The date key has the form yyyyMMdd, which is the same day format RulesTest writes into
        // the dmy column of hr_log.
        stepStore.updateHourSteps(UnitTimeUtils.currentHour(), UnitTimeUtils.formatDate(now, "yyyyMMdd"), 1);
        // Sets a new idle baseline and clears the reminder back-off.
        startTime = now;
        idleCount = 0;
        EventManager.dispatchEvent(1, null);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    void notifyIdle() {
        idleCount++;
        // Uses a fixed notification id, so each reminder replaces the previous one instead of
        // stacking.
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.marker)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("No steps for " + settings.getReminder() + " min. Time to move!")
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, notification);
    }

    @Override
    public void onEvent(int eventCode, Object payload) {
        switch (eventCode) {
            case 0:
                // The payload is a two-element array: charging first, then the stored counting
                // value.
                EventManager.dispatchEvent(0, new boolean[] { charging, counting });
                break;

            case 3:
                String state = counterState.get("prop_count_state");
                // Cycles auto to paused, paused to counting, and counting to auto. Any other
                // stored value also becomes auto.
                counterState.put("prop_count_state", state.equals("auto") ? "paused" : (state.equals("paused") ? "counting" : "auto"));
                // Called after the new mode is saved, so the power receiver sees it.
                powerReceiver.updateListener();
                // The payload is the boxed charging flag.
                EventManager.dispatchEvent(3, charging);
                break;

            case 4:
                // HistoryPageTest sends client event 4 and then sees the history page return to
                // the current month.
                EventManager.dispatchEvent(5, null);
                break;

            default:
                break;
        }
    }
}
