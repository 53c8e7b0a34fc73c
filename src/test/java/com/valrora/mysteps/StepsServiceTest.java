/*
 * Drives the step service through a launched app with step events, battery and screen broadcasts,
 * and taps on the today page's ring, then checks today's steps in the database, the sensor
 * listener and the page text. Broadcasts take effect only once the main looper is idled, so each
 * test idles it before asserting. The expected totals leave out two events after launch and again
 * each time counting starts over. The idle reminder is tested by moving StepsService.startTime
 * back and then letting the looper run a minute of scheduled work.
 */
package com.valrora.mysteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

public class StepsServiceTest extends AppTest {

    /**
     * Today's total comes from the latest database record, not from the page.
     */
    int todaySteps() {
        return StepsDatabaseHelper.getInstance(context()).getLatestRecord().getSteps();
    }

    void power(int status) {
        // The status travels in BatteryManager.EXTRA_STATUS; idling the main looper lets the
        // receivers run before the caller asserts.
        context().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status));
        ShadowLooper.idleMainLooper();
    }

    void tapRing() {
        // A click on the ring canvas switches the count mode.
        todayPage().findViewById(R.id.mf_canvas).performClick();
    }

    @Test
    public void stepEventsCountIntoTodayTheHourAndTheTodayPageAfterTwoDropped() {
        launch();
        // Seven events minus the two dropped gives 5, which must show in today's record, in the
        // current hour's slot and on the page.
        step(7);
        assertEquals(5, todaySteps());
        assertEquals(5, StepsDatabaseHelper.getInstance(context()).getHourlySteps()[UnitTimeUtils.currentHour()]);
        assertEquals("5", text(todayPage(), R.id.mf_steps));
        assertEquals("AUTO", text(todayPage(), R.id.auto_play_pause_txt));
    }

    @Test
    public void stepsAreCountedAfterAnUpgradeFromVersionThree() {
        // A version-3 database named Steps, holding only the log and hr_log tables, is built
        // before launch, so the helper has to upgrade it on first open.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context().getDatabasePath("Steps"), null);
        old.execSQL("CREATE TABLE log(steps INTEGER,ts INTEGER UNIQUE,weight REAL,calories REAL)");
        old.execSQL("CREATE TABLE hr_log(hr INTEGER,steps INTEGER)");
        old.setVersion(3);
        old.close();
        launch();
        step(5);
        // Five events less the two dropped gives 3 in both the daily and the hourly store.
        assertEquals(3, todaySteps());
        assertEquals(3, StepsDatabaseHelper.getInstance(context()).getHourlySteps()[UnitTimeUtils.currentHour()]);
    }

    @Test
    public void autoStopsCountingWhileChargingAndStartsAgainUnplugged() {
        launch();
        power(BatteryManager.BATTERY_STATUS_CHARGING);
        assertFalse(shadowOf(sensorManager()).hasListener(service));
        // While charging in AUTO mode the ring's center is animated, and with no listener
        // registered the events add nothing.
        assertNotNull(todayPage().findViewById(R.id.mf_canvas_center).getAnimation());
        step(4);
        assertEquals(0, todaySteps());

        power(BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertTrue(shadowOf(sensorManager()).hasListener(service));
        step(4);
        // Unplugging registers the listener again and the two-event drop applies anew, so 4 events
        // give 2.
        assertEquals(2, todaySteps());
    }

    @Test
    public void ringTapMovesAutoToPausedToCountingAndBack() {
        launch();
        tapRing();
        assertEquals("PAUSED", text(todayPage(), R.id.auto_play_pause_txt));
        assertEquals("paused", PrefsStore.getInstance(context()).get("prop_count_state"));
        assertNotNull(todayPage().findViewById(R.id.mf_canvas_center).getAnimation());
        step(3);
        // Paused mode counts nothing even though the battery is not charging.
        assertEquals(0, todaySteps());

        tapRing();
        assertEquals("COUNTING", text(todayPage(), R.id.auto_play_pause_txt));
        assertNull(todayPage().findViewById(R.id.mf_canvas_center).getAnimation());
        power(BatteryManager.BATTERY_STATUS_CHARGING);
        step(3);
        // In COUNTING mode charging does not stop the count: 3 events give 1 after two are
        // dropped.
        assertEquals(1, todaySteps());

        tapRing();
        assertEquals("AUTO", text(todayPage(), R.id.auto_play_pause_txt));
        // Back in AUTO while still charging, the listener is removed.
        assertFalse(shadowOf(sensorManager()).hasListener(service));
    }

    @Test
    public void screenOffBatchesOnlyWithALargeFifoAndScreenOnFlushes() {
        launch();
        step(2);
        context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // With the default FIFO size, screen off changes nothing: the 3 events so far give 1.
        step(1);
        assertEquals(1, todaySteps());

        // Setting the sensor's FIFO size to StepsService.minFifoEvents through reflection is what
        // lets screen off switch to batching.
        ReflectionHelpers.setField(stepSensor, "mFifoMaxEventCount", StepsService.minFifoEvents);
        context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        step(3);
        // Once batching starts, 3 more events raise the total by only one.
        assertEquals(2, todaySteps());

        context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        // Screen on registers the listener again, and 3 more events add one more.
        assertTrue(shadowOf(sensorManager()).hasListener(service));
        step(3);
        assertEquals(3, todaySteps());
    }

    NotificationManager notificationManager() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    int notifications() {
        return shadowOf(notificationManager()).size();
    }

    void idleFor(int minutes) {
        // Makes the service look idle for the given number of minutes; the looper then runs 60
        // seconds of scheduled work, which is when the idle check fires.
        StepsService.startTime = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutes);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
    }

    @Test
    public void idleReminderNotifiesAfterItsIntervalButNotInTheNightWindow() {
        PersonalPrefs prefs = PersonalPrefs.getInstance(context());
        prefs.setReminder(60);
        launch();
        idleFor(59);
        // 59 minutes is under the 60-minute reminder and 61 is over it, so exactly one notice is
        // posted and counted.
        assertEquals(0, notifications());
        idleFor(61);
        assertEquals(1, notifications());
        assertEquals(1, service.idleCount);

        int hour = UnitTimeUtils.currentHour();
        prefs.setNiteReminder(true);
        // A window from this hour to the next covers now, so the reminder is held back and the
        // night is reported as in progress.
        prefs.setNiteWindow(hour, (hour + 1) % 24);
        // Earlier notices are cleared so the count reflects only the next check.
        notificationManager().cancelAll();
        idleFor(61);
        assertEquals(0, notifications());
        assertTrue(prefs.isNiteInProgress());

        // Out of the night window the idle time starts again.
        prefs.setNiteWindow((hour + 1) % 24, (hour + 2) % 24);
        idleFor(61);
        assertEquals(0, notifications());
        assertFalse(prefs.isNiteInProgress());

        step(3);
        // Step events reset the idle count.
        assertEquals(0, service.idleCount);
    }
}
