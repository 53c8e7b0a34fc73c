/*
 * Tests the app's rules through its singletons, mostly without launching the activity. It covers
 * per-day record sums, hourly rollover, persistence in PrefsStore, the personal factor formulas,
 * quiet-hour windows, reminder back-off, unit conversion and formatting, and splitting times.
 */
package com.valrora.mysteps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class RulesTest extends AppTest {
    static final long DAY = 86400000L;

    @Test
    public void dailyRecordAddsToItsDayAndStartsANewRowAtMidnight() {
        StepsDatabaseHelper store = StepsDatabaseHelper.getInstance(context());
        PersonalPrefs prefs = PersonalPrefs.getInstance(context());
        long today = UnitTimeUtils.startOfToday().getTimeInMillis();
        // 3 and 4 steps on the same day add up to 7 in one row.
        store.saveDailyRecord(prefs, today + 1000, 3);
        store.saveDailyRecord(prefs, today + 2000, 4);
        assertEquals(7, store.getLatestRecord().getSteps());

        // A time on the next day opens a new row that starts at that day's midnight.
        store.saveDailyRecord(prefs, today + DAY + 1000, 2);
        assertEquals(2, store.getLatestRecord().getSteps());
        assertEquals(today + DAY, store.getLatestRecord().getTimestamp());
        // Both bounds are inclusive: one day's span gives two rows, and equal bounds give one.
        assertEquals(2, store.getRecords(today, today + DAY).size());
        assertEquals(7, ((LogRecord) store.getRecords(today, today).get(0)).getSteps());
    }

    @Test
    public void hourlyStepsResetStaleHoursAndRollOverAtMidnight() {
        StepsDatabaseHelper store = StepsDatabaseHelper.getInstance(context());
        // Every hour row gets 10 steps on the same stale day.
        store.getWritableDatabase().execSQL("UPDATE hr_log SET steps = 10, dmy = 20261217");
        PrefsStore.getInstance(context()).put("prop_cur_hour", "22");
        // Hour 22 of that same day adds 5, making 15.
        store.updateHourSteps(22, "20261217", 5);
        assertEquals(15, store.getHourlySteps()[22]);

        // The first step after midnight clears hour 23 and today's hours so far; the rest stays.
        store.updateHourSteps(1, "20261218", 4);
        int[] hours = store.getHourlySteps();
        assertEquals(0, hours[0]);
        assertEquals(4, hours[1]);
        // Hour 2 lies after the current hour 1, so it keeps its stale 10.
        assertEquals(10, hours[2]);
        assertEquals(15, hours[22]);
        assertEquals(0, hours[23]);
        // The current hour is saved back as a string.
        assertEquals("1", PrefsStore.getInstance(context()).get("prop_cur_hour"));
    }

    @Test
    public void prefsStoreValuesAreSharedAndOutliveTheInstance() {
        PrefsStore.getInstance(context()).put("prop_count_state", "paused");
        assertEquals("paused", PrefsStore.getInstance(context()).get("prop_count_state"));
        // A new instance reloads the value from the table, so put must have written it through.
        ReflectionHelpers.setStaticField(PrefsStore.class, "instance", null);
        assertEquals("paused", PrefsStore.getInstance(context()).get("prop_count_state"));
    }

    @Test
    public void personalFactorsFollowGenderHeightAndWeightAndAreKept() {
        PersonalPrefs prefs = PersonalPrefs.getInstance(context());
        // With zero height the second factor is 2000; since that factor is 1000 / stride, the
        // stride is 0.5 m.
        assertEquals(2000, prefs.computeFactors(PersonalPrefs.MALE, 0, 80)[1], 0);
        prefs.setHeight(2f);
        prefs.setWeight(80f);
        // A 2 m male gets a stride of 0.83 m, which is 0.415 × height.
        assertEquals(0.83, prefs.getStride(), 1e-6);
        // 3600 × 0.83 / 5000 = 0.5976.
        assertEquals(3600 * 0.83 / 5000, prefs.getPaceFactor(), 1e-6);
        // (1 + 1.16845 × 80) / (1000 / 0.83) = 94.476 / 1204.82 ≈ 0.0784.
        assertEquals((1 + 1.16845 * 80) / (1000 / 0.83), prefs.getCaloriesPerStep(), 1e-6);
        prefs.setGender(PersonalPrefs.FEMALE);
        // The factor order is stride, steps per km, pace factor, calories per step; after the
        // gender change the getters must agree with it.
        assertArrayEquals(prefs.computeFactors(PersonalPrefs.FEMALE, 2, 80),
                new double[] {prefs.getStride(), 1000 / prefs.getStride(), prefs.getPaceFactor(), prefs.getCaloriesPerStep()}, 1e-6);

        ReflectionHelpers.setStaticField(PersonalPrefs.class, "instance", null);
        // After a reload, female at 2 m gives 2 × 0.413 = 0.826, which shows that gender and
        // height were kept.
        assertEquals(0.826, PersonalPrefs.getInstance(context()).getStride(), 1e-6);
    }

    boolean quiet(StepCheckTask task, int start, int end, int hour) {
        PersonalPrefs.getInstance(context()).setNiteWindow(start, end);
        // Sets the window first, then calls the private check through reflection.
        return ReflectionHelpers.callInstanceMethod(task, "isInQuietHours", ClassParameter.from(int.class, hour));
    }

    @Test
    public void quietHoursRunFromStartUpToEndAndWrapPastMidnight() {
        StepsService service = Robolectric.buildService(StepsService.class).create().get();
        StepCheckTask task = new StepCheckTask(service);
        // The check reads the window from the service's settings field.
        service.settings = PersonalPrefs.getInstance(context());
        // The start hour is inside the window and the end hour is outside it.
        assertTrue(quiet(task, 13, 15, 13));
        assertFalse(quiet(task, 13, 15, 15));
        // A window with start after end wraps past midnight.
        assertTrue(quiet(task, 22, 6, 23));
        assertTrue(quiet(task, 22, 6, 0));
        assertFalse(quiet(task, 22, 6, 6));
        assertFalse(quiet(task, 22, 6, 12));
        // Equal start and end mean there are no quiet hours.
        assertFalse(quiet(task, 5, 5, 5));
    }

    @Test
    public void afterTwoRemindersEachNextWaitsFiveMinutesMorePerReminder() {
        PersonalPrefs.getInstance(context()).setReminder(30);
        StepsService service = Robolectric.buildService(StepsService.class).create().get();
        service.idleCount = 3;
        // With three reminders already sent and a 30-minute reminder setting, 44 idle minutes send
        // nothing.
        StepsService.startTime = System.currentTimeMillis() - 44 * 60000L;
        new StepCheckTask(service).run();
        assertEquals(3, service.idleCount);
        StepsService.startTime = System.currentTimeMillis() - 46 * 60000L;
        // 46 idle minutes send the fourth reminder, so the wait now lies between 44 and 46
        // minutes, against 30 for the first.
        new StepCheckTask(service).run();
        assertEquals(4, service.idleCount);
    }

    @Test
    public void unitsConvertAndFormat() {
        // The middle argument picks the conversion and the last picks the result type: 3 gives
        // Double, 1 Integer, 2 Float, 4 String, and 9 null.
        assertEquals(0.3048, (Double) UnitTimeUtils.convertValue(1, 1, 3), 1e-4);
        assertEquals(3.28084, (Double) UnitTimeUtils.convertValue(1, 2, 3), 1e-5);
        assertEquals(1.0, (Double) UnitTimeUtils.convertValue(2.20462, 3, 3), 1e-9);
        // 100 kg × 2.20462 = 220.462 lb.
        assertEquals(220.462, (Double) UnitTimeUtils.convertValue(100, 4, 3), 1e-9);
        assertEquals(70, (int) (Integer) UnitTimeUtils.convertValue(1.778, 5, 1));
        assertEquals(1.778f, (Float) UnitTimeUtils.convertValue(70, 6, 2), 1e-3);
        assertEquals("72.50", UnitTimeUtils.convertValue(72.5, 0, 4));
        assertEquals(null, UnitTimeUtils.convertValue(1, 0, 9));
        // 70 × 2.20462 = 154.32 lb, with the unit label.
        assertEquals("154.32 lb", UnitTimeUtils.formatWeight(70, false, true));
        assertEquals("70.00", UnitTimeUtils.formatWeight(70, true, false));
        // 10000 steps × 0.8 m = 8 km. The imperial form gives 8 / 1.609 ≈ 4.97 without a label.
        assertEquals("8.00 km", UnitTimeUtils.formatDistance(10000, 0.8, true, true));
        assertEquals("4.97", UnitTimeUtils.formatDistance(10000, 0.8, false, false));
    }

    @Test
    public void timesSplitAndDaysStartAtLocalMidnight() {
        // 3725 s = 1 h 2 min 5 s.
        assertArrayEquals(new int[] {1, 2, 5}, UnitTimeUtils.splitSeconds(3725));
        // 1000 × 0.5 = 500 s = 8 min 20 s.
        assertArrayEquals(new int[] {0, 8, 20}, UnitTimeUtils.splitElapsed(1000, 0.5));
        assertArrayEquals(new int[] {0, 0, 45}, UnitTimeUtils.splitSeconds(45));
        assertArrayEquals(new int[] {0, 1, 0}, UnitTimeUtils.splitSeconds(60));
        assertArrayEquals(new int[] {1, 0, 0}, UnitTimeUtils.splitSeconds(3600));
        Calendar saturday = UnitTimeUtils.startOfToday();
        saturday.set(2026, Calendar.DECEMBER, 19, 15, 30);
        // The day set is a Saturday; it and the next day are weekend days, and the day after is
        // not.
        assertTrue(UnitTimeUtils.isWeekend(saturday.getTimeInMillis()));
        assertTrue(UnitTimeUtils.isWeekend(saturday.getTimeInMillis() + DAY));
        assertFalse(UnitTimeUtils.isWeekend(saturday.getTimeInMillis() + 2 * DAY));
        // startOfDay clears hours, minutes, seconds and milliseconds in local time.
        assertEquals("20261219 00:00:00.000",
                UnitTimeUtils.formatDate(UnitTimeUtils.startOfDay(saturday.getTimeInMillis()), "yyyyMMdd HH:mm:ss.SSS"));
    }
}
