/*
 * Drives the settings dialogs through the interface. Each test opens a row on page 2, changes
 * pickers, radio buttons or check boxes, presses save or cancel, and checks PersonalPrefs, the
 * shared preferences file, the log table and the other pages. open and press idle the looper so
 * that dialogs appear and close before the checks.
 */
package com.valrora.mysteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class SettingsTest extends AppTest {
    PersonalPrefs prefs;

    void launchSettings() {
        launch();
        prefs = PersonalPrefs.getInstance(context());
    }

    AlertDialog open(int row) {
        ((SettingsFragment) page(2)).getView().findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    NumberPicker picker(AlertDialog dialog, int id) {
        return (NumberPicker) dialog.findViewById(id);
    }

    @Test
    public void goalIsSavedBySaveAndKeptByCancel() {
        launchSettings();
        AlertDialog dialog = open(R.id.sf_goal);
        assertEquals("Set Goal", shadowOf(dialog).getTitle().toString());
        // The goal picker counts thousands, so 10 means 10000. Setting 12 saves 12000.
        assertEquals(10, picker(dialog, R.id.sf_goal_np).getValue());
        picker(dialog, R.id.sf_goal_np).setValue(12);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(12000, prefs.getGoal());
        // The goal is also written to the personal_preferences file.
        assertEquals(12000, context().getSharedPreferences("personal_preferences", Context.MODE_PRIVATE).getInt("goal", 0));

        dialog = open(R.id.sf_goal);
        picker(dialog, R.id.sf_goal_np).setValue(5);
        // Cancel must leave the saved 12000 unchanged.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertEquals(12000, prefs.getGoal());

        // A rotation while the dialog is open brings the same dialog back.
        open(R.id.sf_goal);
        // Recreating the activity restores the open dialog, which shows the saved goal, 12.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Set Goal", shadowOf(dialog).getTitle().toString());
        assertEquals(12, picker(dialog, R.id.sf_goal_np).getValue());
    }

    @Test
    public void savedUnitsRedrawTheTodayAndHistoryPages() {
        launchSettings();
        ChartFragment chart = page(1);
        ChartView chartView = (ChartView) chart.canvas.getChildAt(0);
        chartView.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
        // Units start as imperial, so the chart labels weight in lb.
        assertEquals("lb", chart.weightLabelView.getText().toString());

        AlertDialog dialog = open(R.id.sf_units);
        ((RadioButton) dialog.findViewById(R.id.sf_units_metric)).setChecked(true);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(true, prefs.isMetricUnits());
        dialog = open(R.id.sf_height);
        picker(dialog, R.id.sf_hnp1).setValue(1);
        // These settings give a height of 1.80 m.
        picker(dialog, R.id.sf_hnp2).setValue(80);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        dialog = open(R.id.sf_height);
        assertEquals(80, picker(dialog, R.id.sf_hnp2).getValue());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        dialog = open(R.id.sf_weight);
        // These settings give a weight of 90 kg.
        picker(dialog, R.id.sf_wnp1).setValue(90);
        picker(dialog, R.id.sf_wnp2).setValue(0);
        picker(dialog, R.id.sf_wnp3).setValue(0);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        page(0);
        assertEquals("km", text(todayPage(), R.id.mf_dist_lbl));
        // BMI = 90 / 1.8² = 27.78.
        assertEquals("BMI 27.78", text(todayPage(), R.id.bmi_txt));
        // The chart label changes only once the chart is drawn again.
        chartView.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
        assertEquals("kg", chart.weightLabelView.getText().toString());
    }

    @Test
    public void genderHeightAndWeightAreSavedInTheUnitsShown() {
        launchSettings();
        AlertDialog dialog = open(R.id.sf_gender);
        ((RadioButton) dialog.findViewById(R.id.sf_gender_f)).setChecked(true);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(PersonalPrefs.FEMALE, prefs.getGender());

        dialog = open(R.id.sf_height);
        // Imperial height is entered in feet and inches.
        assertEquals("ft", text(dialog.getWindow().getDecorView(), R.id.sf_h_u1));
        picker(dialog, R.id.sf_hnp1).setValue(4);
        picker(dialog, R.id.sf_hnp2).setValue(4);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // 4 ft 4 in = 52 in × 0.0254 = 1.3208 m.
        assertEquals(1.321, prefs.getHeight(), 0.001);
        // The female stride is 0.413 × height.
        assertEquals(1.321 * 0.413, prefs.getStride(), 0.001);
        dialog = open(R.id.sf_height);
        // Reopening converts the saved metres back to 4 ft 4 in.
        assertEquals(4, picker(dialog, R.id.sf_hnp1).getValue());
        assertEquals(4, picker(dialog, R.id.sf_hnp2).getValue());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);

        dialog = open(R.id.sf_weight);
        assertEquals("lb", text(dialog.getWindow().getDecorView(), R.id.sf_w_u));
        picker(dialog, R.id.sf_wnp1).setValue(165);
        picker(dialog, R.id.sf_wnp2).setValue(3);
        picker(dialog, R.id.sf_wnp3).setValue(5);
        // 165.35 lb / 2.20462 ≈ 75.00 kg.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(75.0, prefs.getWeight(), 0.01);
        // The new weight is also written to the oldest row of the log table.
        assertEquals(75.0, StepsDatabaseHelper.getInstance(context()).getFirstRecord().getWeight(), 0.01);
    }

    @Test
    public void reminderIsSavedAndTheNightWindowReturnsToItBySaveOrCancel() {
        launchSettings();
        AlertDialog dialog = open(R.id.sf_move_rem);
        picker(dialog, R.id.sf_mrnp1).setValue(1);
        picker(dialog, R.id.sf_mrnp2).setValue(2);
        ((CheckBox) dialog.findViewById(R.id.sf_mr_night_buzz)).setChecked(true);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // Pickers set to 1 and 2 save a reminder of 90 minutes.
        assertEquals(90, prefs.getReminder());
        assertEquals(true, prefs.isNiteReminder());

        dialog = open(R.id.sf_move_rem);
        // Choosing the night time closes the reminder dialog and opens the night-time dialog.
        dialog.findViewById(R.id.sf_mr_nite_time).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Choose your night time", shadowOf(dialog).getTitle().toString());
        picker(dialog, R.id.sf_nt_st).setValue(21);
        picker(dialog, R.id.sf_nt_end).setValue(7);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(21, prefs.getNiteWindow()[0]);
        assertEquals(7, prefs.getNiteWindow()[1]);
        // Saving the night window opens the reminder dialog again, with the new window written as
        // text.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("9 pm - 7 am", text(dialog.getWindow().getDecorView(), R.id.sf_mr_nite_time));

        dialog.findViewById(R.id.sf_mr_nite_time).performClick();
        ShadowLooper.idleMainLooper();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        picker(dialog, R.id.sf_nt_st).setValue(22);
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        // After cancel the start still reads 22, and the reminder dialog is the one shown.
        assertEquals(22, prefs.getNiteWindow()[0]);
        assertEquals("Choose reminder frequency", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }
}
