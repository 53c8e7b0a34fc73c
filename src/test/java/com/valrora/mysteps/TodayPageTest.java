/*
 * Checks how the today page renders one fixed day: with metric units, a height of 1.8 m and a
 * weight of 80 kg, it saves 5000 steps for today and 130 for the current hour after launch, then
 * samples pixels from the ring and the hourly graph and reads each text field.
 */
package com.valrora.mysteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes drawing produce real pixels, and the colour checks depend on that.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TodayPageTest extends AppTest {

    Bitmap draw(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void todayShowsRingFiguresHourlyGraphAndBmiForAKnownDay() {
        PersonalPrefs prefs = PersonalPrefs.getInstance(context());
        prefs.setHeight(1.8f);
        prefs.setWeight(80f);
        prefs.setMetricUnits(true);
        launch();
        StepsDatabaseHelper.getInstance(context()).saveDailyRecord(prefs, System.currentTimeMillis(), 5000);
        StepsDatabaseHelper.getInstance(context()).updateHourSteps(UnitTimeUtils.currentHour(),
                UnitTimeUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd"), 130);
        EventManager.dispatchEvent(1, null);
        View page = todayPage();

        // 5000 of the 10000 goal: the ring is green on its right half, grey on its left.
        Bitmap ring = draw(((ViewGroup) page.findViewById(R.id.mf_canvas)).getChildAt(0));
        int middle = ring.getHeight() / 2;
        // Pixels five in from each edge at mid-height sample the right and left sides of the ring.
        assertEquals(context().getColor(R.color.ForestGreen), ring.getPixel(ring.getWidth() - 5, middle));
        assertEquals(context().getColor(R.color.Gainsboro), ring.getPixel(5, middle));

        assertEquals("5000", text(page, R.id.mf_steps));
        assertEquals("352", text(page, R.id.mf_cal_v));
        assertEquals("cal", text(page, R.id.mf_cal_lbl));
        assertEquals("3.73", text(page, R.id.mf_dist_v));
        assertEquals("km", text(page, R.id.mf_dist_lbl));
        assertEquals(View.GONE, page.findViewById(R.id.mf_time_h).getVisibility());
        assertEquals("44", text(page, R.id.mf_time_m));
        assertEquals("min", text(page, R.id.mf_time_m_lbl));

        // The graph's scale rounds the busiest hour up to a hundred; the newest label is an hour back.
        Bitmap graph = draw(((ViewGroup) page.findViewById(R.id.mf_hr_graph_canvas)).getChildAt(0));
        // With 130 as the busiest hour the scale rounds up to 200, and the three marks below it
        // are its quarters: 150, 100 and 50.
        assertEquals("200", text(page, R.id.mf_grf_scale_max));
        assertEquals("150", text(page, R.id.mf_grf_scale_qtr_h));
        assertEquals("100", text(page, R.id.mf_grf_scale_mid));
        assertEquals("50", text(page, R.id.mf_grf_scale_qtr_l));
        int hour = (UnitTimeUtils.currentHour() + 23) % 24;
        // The expected label uses a 12-hour clock: by this formula hour 23 gives 11pm, 12 gives
        // 12pm and 0 gives 0am.
        assertEquals((hour > 12 ? hour - 12 : hour) + (hour >= 12 ? "pm" : "am"), text(page, R.id.mf_grf_hr_7));
        // Nothing is drawn near the top middle, while something is drawn in the bottom-right
        // corner, the current hour's place.
        assertEquals(Color.WHITE, graph.getPixel(graph.getWidth() / 2, 5));
        assertTrue(graph.getPixel(graph.getWidth() - 3, graph.getHeight() - 2) != Color.WHITE);

        // BMI 24.69 is healthy: the marker stands before the text.
        ViewGroup bmi = (ViewGroup) page.findViewById(R.id.mf_bmi_rl);
        assertEquals("BMI 24.69", text(bmi, R.id.bmi_txt));
        // The marker being child 0 is how the test checks that it comes first.
        assertEquals(R.id.bmi_iv, bmi.getChildAt(0).getId());
    }
}
