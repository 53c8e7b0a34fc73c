/*
 * Tests the history chart. It seeds 40 past days into the log table before launch, opens page 1,
 * and checks the month shown, weekend shading, day selection by touch and by buttons, month
 * paging, and deleting older data. Pixel colors are read from a bitmap that the chart view draws
 * into.
 */
package com.valrora.mysteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Native graphics mode makes getPixel return the colors actually drawn, and the tall screen
 * qualifier gives the chart room for its sections.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h1100dp")
public class HistoryPageTest extends AppTest {
    /**
     * Day offsets step by fixed 24-hour spans; startOfDay brings each result back to local
     * midnight.
     */
    static final long DAY = 86400000L;
    /**
     * Read when the test object is built; a test may change it before launchWithHistory.
     */
    long today = UnitTimeUtils.startOfToday().getTimeInMillis();
    ChartFragment chart;
    ChartView chartView;
    Bitmap drawn;

    /** Today's row and the 40 days before it, with the day's number of days back in its steps and weight. */
    void launchWithHistory() {
        // Row i holds 1000 + i steps and weight 70 + i / 10 kg. For example, i = 5 gives 1005
        // steps and 70.5 kg.
        for (int i = 1; i <= 40; i++) {
            ContentValues values = new ContentValues();
            values.put("steps", 1000 + i);
            values.put("ts", UnitTimeUtils.startOfDay(today - i * DAY));
            values.put("weight", 70 + i / 10.0);
            values.put("calories", 0);
            // Inserted before launch, so the chart finds these rows when it first loads.
            StepsDatabaseHelper.getInstance(context()).getWritableDatabase().insert("log", null, values);
        }
        launch();
        chart = page(1);
        // The drawn chart is the first child of the fragment's canvas layout.
        chartView = (ChartView) chart.canvas.getChildAt(0);
        draw();
    }

    void draw() {
        // The bitmap takes the view's laid-out size. The tests call draw again after a month
        // change so the points match the new month.
        drawn = Bitmap.createBitmap(chartView.getWidth(), chartView.getHeight(), Bitmap.Config.ARGB_8888);
        chartView.draw(new Canvas(drawn));
    }

    /** The x of the day that many days back in the month shown. */
    float dayX(int back) {
        // Point size - 1 - back is the day that many days back. With 31 logs, back 0 is point 30.
        return chartView.points[chart.logs.size() - 1 - back].getValues()[0];
    }

    void touchDay(int back) {
        // Only an up event is sent, at the day's x and at y 100.
        chartView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dayX(back), 100, 0));
    }

    String date(int back) {
        return UnitTimeUtils.formatDate(UnitTimeUtils.startOfDay(today - back * DAY), "EEE, d MMM yyyy");
    }

    @Test
    public void historyShowsAMonthShadesWeekendsAndShowsTheTouchedDay() {
        launchWithHistory();
        // 31 rows are shown: today and the 30 days before it.
        assertEquals(31, chart.logs.size());
        assertEquals(date(0), chart.dateView.getText().toString());
        // Today is selected and is the newest day, so there is no next day.
        assertEquals(View.GONE, chart.nextDayLayout.getVisibility());

        // Between the weight and the steps sections: the selected day, weekends and other days.
        int y = 250 + chartView.sectionHeight;
        assertEquals(context().getColor(R.color.CadetBlue), drawn.getPixel((int) dayX(0), y));
        for (int back = 1; back < 8; back++) {
            boolean weekend = UnitTimeUtils.isWeekend(today - back * DAY);
            assertEquals(weekend ? Color.parseColor("#FFFF66") : Color.WHITE, drawn.getPixel((int) dayX(back), y));
        }

        touchDay(5);
        assertEquals(date(5), chart.dateView.getText().toString());
        assertEquals("1005", chart.stepsView.getText().toString());
        // 70.5 kg is shown in pounds: 70.5 × 2.20462 = 155.4257, which rounds to 155.43.
        assertEquals("155.43", chart.weightView.getText().toString());
        // Prev moves one day back, to 6. Next twice then moves to 4.
        chart.prevDayLayout.performClick();
        assertEquals(date(6), chart.dateView.getText().toString());
        chart.nextDayLayout.performClick();
        chart.nextDayLayout.performClick();
        assertEquals(date(4), chart.dateView.getText().toString());
    }

    @Test
    public void historyGoesAMonthBackAndForward() {
        launchWithHistory();
        chart.getView().findViewById(R.id.bwd_btn).performClick();
        // Logs start with the newest day. The month before holds days 31 to 40 back, which is 10
        // rows.
        assertEquals(UnitTimeUtils.startOfDay(today - 31 * DAY), chart.logs.get(0).getTimestamp());
        assertEquals(10, chart.logs.size());
        // No older data exists, so the back button is hidden.
        assertEquals(View.INVISIBLE, chart.getView().findViewById(R.id.bwd_btn).getVisibility());
        assertEquals(View.VISIBLE, chart.getView().findViewById(R.id.fwd_btn).getVisibility());

        chart.getView().findViewById(R.id.fwd_btn).performClick();
        assertEquals(today, chart.logs.get(0).getTimestamp());
        assertEquals(View.INVISIBLE, chart.getView().findViewById(R.id.fwd_btn).getVisibility());

        // A saved setting brings back the current month, which step events then redraw.
        chart.getView().findViewById(R.id.bwd_btn).performClick();
        // The service passes this on as event 5, and the chart reloads the current month.
        ClientEventManager.dispatchEvent(4, null);
        assertEquals(today, chart.logs.get(0).getTimestamp());
        assertEquals(View.INVISIBLE, chart.getView().findViewById(R.id.fwd_btn).getVisibility());
        step(3);
        assertEquals(1, chart.logs.get(0).getSteps());
    }

    @Test
    public void historyStaysOnItsMonthWhenTheOtherHoldsNoData() {
        // All seeded rows now lie 71 to 110 days back, so the month before the current one is
        // empty.
        today = UnitTimeUtils.startOfDay(today - 70 * DAY);
        launchWithHistory();
        chart.getView().findViewById(R.id.bwd_btn).performClick();
        // Paging back is refused, and only today's row stays in view.
        assertEquals(1, chart.logs.size());
        assertEquals(View.INVISIBLE, chart.getView().findViewById(R.id.fwd_btn).getVisibility());
    }

    AlertDialog askToDelete() {
        chart.getView().findViewById(R.id.bin_btn).performClick();
        // Idling lets the confirmation dialog show.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void historyDeletesTheDataBeforeTheSelectedDayOnlyOnceConfirmed() {
        launchWithHistory();
        chart.getView().findViewById(R.id.bwd_btn).performClick();
        draw();
        // In the older month the newest day is 31 back, so the third day back is 34 days back.
        touchDay(3);

        AlertDialog dialog = askToDelete();
        String day = UnitTimeUtils.formatDate(today - 34 * DAY, "MMMM d");
        assertEquals("All data before " + day + " will be\ndeleted. Proceed?",
                ((TextView) dialog.findViewById(R.id.ddd_txt)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!dialog.isShowing());
        // Cancel leaves the oldest row in place, 40 days back.
        assertEquals(UnitTimeUtils.startOfDay(today - 40 * DAY), StepsDatabaseHelper.getInstance(context()).getFirstRecord().getTimestamp());

        askToDelete().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Rows before day 34 back are deleted, so the month keeps days 31 to 34: 4 rows.
        assertEquals(UnitTimeUtils.startOfDay(today - 34 * DAY), StepsDatabaseHelper.getInstance(context()).getFirstRecord().getTimestamp());
        assertEquals(4, chart.logs.size());
    }
}
