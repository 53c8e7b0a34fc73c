/*
 * Builds one settings editor from a shared layout: it shows only the section for the requested
 * setting, fills its pickers from PersonalPrefs, and writes the edited value back on save.
 * onCreateDialog restores settingId, loads settings, inflates the layout into view and calls
 * populateDialog. SaveListener and CancelListener later call saveSetting or applyNightTime, which
 * read the same view. The reminder and night-time editors hand off to each other by dismissing
 * themselves and showing a new SettingsDialog with the other id.
 */
package com.valrora.mysteps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialog that edits the personal setting chosen by its view id.
 */
public class SettingsDialog extends DialogFragment {

    /**
     * Set in onCreateDialog; populateDialog, saveSetting and applyNightTime all read it, so none
     * of them may run before onCreateDialog.
     */
    private PersonalPrefs settings;
    /**
     * The inflated sf_dlg layout. saveSetting and applyNightTime look up their pickers in it, so
     * they rely on the view built by the last onCreateDialog call.
     */
    private View view;

    /**
     * Must be set before the dialog is shown, because onCreateDialog passes it to populateDialog;
     * onSaveInstanceState keeps it when the dialog is made again. It is also the row id that
     * HelpClickListener passes in.
     */
    int settingId;

    public void setSettingId(int settingId) {
        this.settingId = settingId;
    }

    /**
     * Works in two passes. The first switch picks the title and the section container for
     * settingId, every other section is hidden, and the second switch sets that section's widgets
     * from the stored settings.
     */
    private void populateDialog(final AlertDialog.Builder builder, final int settingId) {
        String title = "";
        
        int    selectedId  = 0;

        // Every section container in the layout. Each one other than the selected section is set
        // to GONE, so a new setting needs its container added here as well as cases in both
        // switches.
        int    ids[] = new int[] {
            R.id.sf_goal_v,
            R.id.sf_units_v,
            R.id.sf_gender_v,
            R.id.sf_height_v,
            R.id.sf_weight_v,
            R.id.sf_move_rem_v,
            R.id.sf_nite_time_v
        };

        switch (settingId) {
            case R.id.sf_goal:
                title = "Set Goal";
                selectedId = R.id.sf_goal_v;
                break;
            case R.id.sf_units:
                title = "Choose Unit type";
                selectedId = R.id.sf_units_v;
                break;
            case R.id.sf_gender:
                title = "Select your gender";
                selectedId = R.id.sf_gender_v;
                break;
            case R.id.sf_height:
                title = "Update height";
                selectedId = R.id.sf_height_v;
                break;
            case R.id.sf_weight:
                title = "Update weight";
                selectedId = R.id.sf_weight_v;
                break;
            case R.id.sf_move_rem:
                title = "Choose reminder frequency";
                selectedId = R.id.sf_move_rem_v;
                break;
            // The night-time case is keyed by the sf_mr_nite_time text view inside the reminder
            // section, because HelpClickListener passes that view's id.
            case R.id.sf_mr_nite_time:
                title = "Choose your night time";
                selectedId = R.id.sf_nite_time_v;
                break;
        }
        builder.setTitle(title);

        View dlgInnerView = this.view.findViewById(selectedId);

        // Only the selected section is made visible; the loop below hides the rest, so the shared
        // layout acts as a single-purpose dialog.
        dlgInnerView.setVisibility(View.VISIBLE);

        for (int id : ids) {
            if (id != selectedId) {
                this.view.findViewById(id).setVisibility(View.GONE);
            }
        }

        switch (settingId) {
            case R.id.sf_goal: {
                NumberPicker np = (NumberPicker) dlgInnerView.findViewById(R.id.sf_goal_np);
                // Picker values run from 1 to 50 and show the label at index value minus the
                // minimum, so value v shows arr[v-1], which is v*1000.
                String[] arr = new String[50];
                for (int i=0; i < arr.length; i++) {
                    arr[i] = (((1+i)*1000)) + "";
                }
                np.setMinValue(1);
                np.setMaxValue(50);
                np.setWrapSelectorWheel(false);
                np.setDisplayedValues(arr);
                // Integer division drops anything below a thousand, so a stored goal of 8500 opens
                // on value 8, shown as 8000.
                np.setValue(settings.getGoal()/1000);
                np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                break;
            }
            case R.id.sf_units: {
                RadioButton units_us     = (RadioButton)dlgInnerView.findViewById(R.id.sf_units_us);
                RadioButton units_metric = (RadioButton)dlgInnerView.findViewById(R.id.sf_units_metric);
                // Exactly one of the two buttons is checked, taken from the stored unit flag.
                if (settings.isMetricUnits()) {
                    units_metric.setChecked(true);
                }
                else {
                    units_us.setChecked(true);
                }
                break;
            }
            case R.id.sf_gender: {
                RadioButton gender_m = (RadioButton)dlgInnerView.findViewById(R.id.sf_gender_m);
                RadioButton gender_f = (RadioButton)dlgInnerView.findViewById(R.id.sf_gender_f);
                // Any stored value other than MALE opens with the female button checked.
                if (settings.getGender() == PersonalPrefs.MALE) {
                    gender_m.setChecked(true);
                }
                else {
                    gender_f.setChecked(true);
                }
                break;
            }
            case R.id.sf_height: {
                NumberPicker np1 = (NumberPicker) dlgInnerView.findViewById(R.id.sf_hnp1);
                NumberPicker np2 = (NumberPicker) dlgInnerView.findViewById(R.id.sf_hnp2);
                int imperial1=0;
                int imperial2=0;
                int max1=3;
                int max2=99;
                // Stored height is in meters. The whole meters go to the first picker and the
                // rounded centimeters to the second, so 1.75 gives 1 and 75, with ranges 0-3 and
                // 0-99.
                if (settings.isMetricUnits()) {
                    imperial1 = (int) settings.getHeight();
                    imperial2 = (int)Math.round(settings.getHeight() * 100.0) % 100;
                    ((TextView)dlgInnerView.findViewById(R.id.sf_h_u1)).setText("m");
                    ((TextView)dlgInnerView.findViewById(R.id.sf_h_u2)).setText("cm");
                }
                else {
                    // meters to inches, as float, rounded to hundredths so that a stored 52 in is not
                    // read as 51.99
                    float converted = Math.round((Float)UnitTimeUtils.convertValue(settings.getHeight(), 5, 2) * 100) / 100f;
                    // converted holds total inches. Whole feet come from integer division and the
                    // remainder is truncated to inches, so 1.75 m gives 68.9 in, which is 5 ft and
                    // 8 in, with ranges 0-9 and 0-11.
                    imperial1 = (int)(converted/12);
                    ((TextView)dlgInnerView.findViewById(R.id.sf_h_u1)).setText("ft");
                    ((TextView)dlgInnerView.findViewById(R.id.sf_h_u2)).setText("in");
                    imperial2 = (int)(converted - (12*imperial1));
                    max1=9;
                    max2=11;
                }

                // Labels are the numbers 0 to max, one per picker value, so the array length must
                // be max+1 to match a range that starts at 0.
                String[] arr1 = new String[max1+1];
                for (int i=0; i < arr1.length; i++) {
                    arr1[i] = i + "";
                }
                np1.setMinValue(0);
                np1.setMaxValue(max1);
                np1.setWrapSelectorWheel(true);
                np1.setDisplayedValues(arr1);
                np1.setValue(imperial1);
                np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                String[] arr2 = new String[max2+1];
                for (int i=0; i < arr2.length; i++) {
                    arr2[i] = i + "";
                }
                np2.setMinValue(0);
                np2.setMaxValue(max2);
                np2.setWrapSelectorWheel(true);
                np2.setDisplayedValues(arr2);
                np2.setValue(imperial2);
                np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                break;
            }
            case R.id.sf_weight: {
                int     value;
                double  tmpWeight;
                int     arr[]={0,0};

                if (settings.isMetricUnits()) {
                    tmpWeight = settings.getWeight();
                }
                else {
                    // kg to lb, as double
                    tmpWeight = (double)UnitTimeUtils.convertValue(settings.getWeight(), 4, 3);
                }

                // the formatted value may use the locale's decimal comma
                String[] tmpValue = ((String)UnitTimeUtils.convertValue(tmpWeight, 0, 4)).split("[.,]");

                // The formatted weight is split at the decimal mark into whole units and two
                // digits. For example, 72.5 formats as "72.50", which gives value 72 and digits 5
                // and 0.
                value = Integer.parseInt(tmpValue[0]);

                // A one-digit fraction is padded with a trailing zero so that charAt(1) below
                // always has a character to read.
                String decimals = tmpValue[1].length() == 1 ? tmpValue[1] +"0" : tmpValue[1];

                arr[1] = Integer.parseInt("" + (decimals).charAt(1));
                arr[0] = Integer.parseInt("" + (decimals).charAt(0));

                // Weight picker ids are looked up by name, sf_wnp1 to sf_wnp3, so the loop below
                // can build each name from its index.
                NumberPicker np = (NumberPicker) dlgInnerView.findViewById(getResources().getIdentifier("sf_wnp1", "id", getActivity().getPackageName()));
                String[] arr1 = new String[500];
                for (int i=0; i < arr1.length; i++) {
                    arr1[i] = (1+i) + "";
                }
                // With a minimum of 1, value v shows arr1[v-1], the text of v itself, so the
                // picker value equals the whole weight.
                np.setMinValue(1);
                np.setMaxValue(499);
                np.setWrapSelectorWheel(true);
                np.setDisplayedValues(arr1);
                np.setValue(value);
                np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                // i takes the values 2 and 3, so sf_wnp2 gets the first decimal digit arr[0] and
                // sf_wnp3 gets the second, arr[1].
                for (int i=2; i < 4; i++) {
                    np = (NumberPicker) dlgInnerView.findViewById(getResources().getIdentifier("sf_wnp" + i, "id", getActivity().getPackageName()));
                    String[] arr2 = new String[10];
                    for (int j=0; j < arr2.length; j++) {
                        arr2[j] = j + "";
                    }
                    np.setMinValue(0);
                    np.setMaxValue(9);
                    np.setWrapSelectorWheel(true);
                    np.setDisplayedValues(arr2);
                    np.setValue(arr[i-2]);
                    np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                }

                TextView lb = (TextView)dlgInnerView.findViewById(R.id.sf_w_u);

                lb.setText(settings.isMetricUnits() ? "kg" : "lb");

                break;
            }
            case R.id.sf_move_rem: {
                // The reminder is stored in minutes and split into hours and a remainder, so 90
                // gives 1 hour and 30 minutes.
                int mr = settings.getReminder();
                final int hourvalue   = mr/60;
                int minutevalue = mr - (hourvalue*60);

                NumberPicker np1 = (NumberPicker) dlgInnerView.findViewById(R.id.sf_mrnp1);
                String[] arr1={"0","1","2","3","4"};
                np1.setMinValue(0);
                np1.setMaxValue(4);
                np1.setWrapSelectorWheel(false);
                np1.setDisplayedValues(arr1);
                np1.setValue(hourvalue);
                np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                final int[] values = new int[] { 0, 15, 30, 45 };
                final NumberPicker np2 = (NumberPicker) dlgInnerView.findViewById(R.id.sf_mrnp2);
                // Minute picker values 0 to 3 index the labels 00, 15, 30 and 45. The map turns
                // the stored remainder's label back into that index, and a zero remainder is
                // looked up as "00", so 30 selects index 2.
                Map<String,Integer> map= new HashMap<String,Integer>(values.length);
                String[] arr2={"00","15","30","45"};
                for (int i=0; i < values.length; i++) {
                    map.put(arr2[i], i);
                }
                np2.setMinValue(0);
                np2.setMaxValue(3);
                np2.setWrapSelectorWheel(false);
                np2.setDisplayedValues(arr2);
                np2.setValue(map.get(""+(minutevalue == 0 ? "00" : minutevalue)));
                np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                ((CheckBox)dlgInnerView.findViewById(R.id.sf_mr_night_buzz)).setChecked(settings.isNiteReminder());

                // The start and end hours index the 24 labels below, so both must lie between 0
                // and 23.
                int[] nw = settings.getNiteWindow();

                String[] hr;

                // Metric units also select 24-hour labels; otherwise 12-hour labels are shown,
                // with hour 0 written as "0 am".
                if (settings.isMetricUnits()) {
                    hr = new String[]{"00:00","01:00","02:00","03:00","04:00","05:00","06:00","07:00","08:00","09:00","10:00","11:00",
                        "12:00","13:00","14:00","15:00","16:00","17:00","18:00","19:00","20:00","21:00","22:00","23:00"};
                }
                else {
                    hr = new String[]{"0 am","1 am","2 am","3 am","4 am","5 am","6 am","7 am","8 am","9 am","10 am","11 am",
                        "12 pm","1 pm","2 pm","3 pm","4 pm","5 pm","6 pm","7 pm","8 pm","9 pm","10 pm","11 pm"};
                }

                TextView nightTime = (TextView)dlgInnerView.findViewById(R.id.sf_mr_nite_time);
                nightTime.setText(hr[nw[0]] + " - " + hr[nw[1]]);
                // Tapping the night-time summary opens the night-time editor, and this view's id
                // is what selects the sf_mr_nite_time case in the new dialog.
                nightTime.setOnClickListener(new HelpClickListener(this));

                break;
            }
            case R.id.sf_mr_nite_time: {
                String[] hr;

                if (settings.isMetricUnits()) {
                    hr = new String[]{"00:00","01:00","02:00","03:00","04:00","05:00","06:00","07:00","08:00","09:00","10:00","11:00",
                        "12:00","13:00","14:00","15:00","16:00","17:00","18:00","19:00","20:00","21:00","22:00","23:00"};
                }
                else {
                    hr = new String[]{"0 am","1 am","2 am","3 am","4 am","5 am","6 am","7 am","8 am","9 am","10 am","11 am",
                        "12 pm","1 pm","2 pm","3 pm","4 pm","5 pm","6 pm","7 pm","8 pm","9 pm","10 pm","11 pm"};
                }

                // Both pickers range over 0-23, so each value is the hour itself and hr only
                // supplies its label.
                NumberPicker np1 = (NumberPicker) dlgInnerView.findViewById(R.id.sf_nt_st);
                np1.setMinValue(0);
                np1.setMaxValue(23);
                np1.setWrapSelectorWheel(false);
                np1.setDisplayedValues(hr);
                np1.setValue(settings.getNiteWindow()[0]);
                np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                NumberPicker np2 = (NumberPicker) dlgInnerView.findViewById(R.id.sf_nt_end);
                np2.setMinValue(0);
                np2.setMaxValue(23);
                np2.setWrapSelectorWheel(false);
                np2.setDisplayedValues(hr);
                np2.setValue(settings.getNiteWindow()[1]);
                np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                break;
            }
        }
    }

    private void notifyUpdated() {
        // Dispatches event code 4 with a null payload; saveSetting and applyNightTime call it
        // after writing a setting.
        ClientEventManager.dispatchEvent(4, null);
    }

    /**
     * Reads the widgets of the section that populateDialog filled and writes the value to
     * PersonalPrefs. Every case except night time returns before notifyUpdated when the new value
     * equals the stored one, so a notification follows only a real change. An id that matches no
     * case still reaches notifyUpdated.
     */
    final void saveSetting(int settingId) {
        View dlgInnerView = this.view;

        switch (settingId) {
            case R.id.sf_goal: {
                NumberPicker np = (NumberPicker) dlgInnerView.findViewById(R.id.sf_goal_np);
                // Goal picker value v means v thousand steps, so value 8 saves 8000.
                int newGoal = np.getValue() * 1000;
                if (settings.getGoal() != newGoal) {
                    settings.setGoal(newGoal);
                }
                else {
                    return;
                }
                break;
            }
            case R.id.sf_units: {
                RadioButton units_us     = (RadioButton)dlgInnerView.findViewById(R.id.sf_units_us);
                RadioButton units_metric = (RadioButton)dlgInnerView.findViewById(R.id.sf_units_metric);
                // Returns when the checked button matches the stored unit system; otherwise the
                // metric button's state becomes the new setting.
                if ((units_us.isChecked() && !settings.isMetricUnits()) || (units_metric.isChecked() && settings.isMetricUnits())) {
                    return;
                }
                else {
                    settings.setMetricUnits(units_metric.isChecked());
                }
                break;
            }
            case R.id.sf_gender: {
                RadioButton gender_m = (RadioButton)dlgInnerView.findViewById(R.id.sf_gender_m);
                // The male button maps to MALE, and any other state maps to FEMALE.
                short selection = gender_m.isChecked() ? PersonalPrefs.MALE : PersonalPrefs.FEMALE;
                if (selection != settings.getGender()) {
                    settings.setGender(selection);
                }
                else {
                    return;
                }
                break;
            }
            case R.id.sf_height:
                NumberPicker np1 = (NumberPicker) dlgInnerView.findViewById(R.id.sf_hnp1);
                NumberPicker np2 = (NumberPicker) dlgInnerView.findViewById(R.id.sf_hnp2);
                double h=0;
                if (settings.isMetricUnits()) {
                    // Metric height is rebuilt as text from meters and zero-padded centimeters, so
                    // pickers 1 and 5 give "1.05", not "1.5".
                    h = Double.parseDouble("" + np1.getValue() + "." + (np2.getValue() < 10 ? "0" : "") + np2.getValue());
                }
                else {
                    // inches to meters, as double
                    h = (Double)UnitTimeUtils.convertValue(np1.getValue()*12 + np2.getValue(), 6, 3);
                }

                // Both heights are compared as two-decimal strings in meters, so heights that
                // round to the same hundredth of a meter count as unchanged.
                if (!UnitTimeUtils.convertValue(h, 0, 4).equals(UnitTimeUtils.convertValue(settings.getHeight(), 0, 4))) {
                    settings.setHeight((float)h);
                }
                else {
                    return;
                }
                break;
            case R.id.sf_weight:
                String value="";
                NumberPicker np;
                // Builds the entered weight as text from the three pickers: whole units, a dot,
                // then two digits, so 72, 5 and 0 give "72.50".
                for (int i=1; i<4; i++) {
                    np = (NumberPicker)(dlgInnerView.findViewById(getResources().getIdentifier("sf_wnp" + i, "id", getActivity().getPackageName())));
                    value += np.getValue();
                    if (i==1) {
                        value += ".";
                    }
                }
                // lb to kg (kg left as it is), as string, compared with the stored weight
                if (!UnitTimeUtils.convertValue(Float.parseFloat(value), settings.isMetricUnits() ? 0 : 3, 4).equals(
                        UnitTimeUtils.convertValue(settings.getWeight(), 0, 4))) {
                    // Weight is stored in kilograms, so a pound entry is converted with code 3
                    // before saving. The database helper also receives the new weight.
                    settings.setWeight(settings.isMetricUnits() ? Float.parseFloat(value) : (Float)UnitTimeUtils.convertValue(Float.parseFloat(value), 3, 2));
                    StepsDatabaseHelper.getInstance(getActivity()).updateWeight(settings.getWeight());
                }
                else {
                    return;
                }
                break;
            case R.id.sf_move_rem:
                np1 = (NumberPicker)dlgInnerView.findViewById(R.id.sf_mrnp1);
                np2 = (NumberPicker)dlgInnerView.findViewById(R.id.sf_mrnp2);
                // Hours times 60 plus the minutes picked by index, so pickers showing 1 and 30
                // give 60 + 30 = 90 minutes.
                int hv    = np1.getValue() * 60;

                int[] mins = new int[] {0,15,30,45};
                int mv = np2.getValue();

                int finalvalue = hv + mins[mv];

                // The night checkbox is stored before the comparison, so it is saved even when the
                // interval is unchanged, and in that case no notification is sent.
                settings.setNiteReminder(((CheckBox)dlgInnerView.findViewById(R.id.sf_mr_night_buzz)).isChecked());
                if (settings.getReminder() != finalvalue) {
                    settings.setReminder(finalvalue);
                }
                else {
                    return;
                }
                break;
            case R.id.sf_mr_nite_time: {
                np1 = (NumberPicker)dlgInnerView.findViewById(R.id.sf_nt_st);
                np2 = (NumberPicker)dlgInnerView.findViewById(R.id.sf_nt_end);
                // The hour window is stored without an equality check, and the reminder editor is
                // reopened so it shows the new window.
                settings.setNiteWindow(np1.getValue(), np2.getValue());

                SettingsDialog settingsHelpDialog = new SettingsDialog();
                settingsHelpDialog.setSettingId(R.id.sf_move_rem);
                settingsHelpDialog.show(getFragmentManager(), "SettingsHelpDialog");
                break;
            }
        }
        notifyUpdated();
    }

    /**
     * Runs on cancel. For the night-time setting it stores the picked window just as saveSetting
     * does, reopens the reminder editor and notifies. For any other setting it does nothing, so
     * cancel leaves those settings unchanged.
     */
    final void applyNightTime(int settingId) {
        View dlgInnerView = this.view;
        switch (settingId) {
            case R.id.sf_mr_nite_time:
                NumberPicker np1 = (NumberPicker) dlgInnerView.findViewById(R.id.sf_nt_st);
                NumberPicker np2 = (NumberPicker) dlgInnerView.findViewById(R.id.sf_nt_end);
                settings.setNiteWindow(np1.getValue(), np2.getValue());

                SettingsDialog settingsHelpDialog = new SettingsDialog();
                settingsHelpDialog.setSettingId(R.id.sf_move_rem);
                settingsHelpDialog.show(getFragmentManager(), "SettingsHelpDialog");
                notifyUpdated();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("settingId", settingId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated fragment takes settingId from the saved state, because its field starts at
        // the default value.
        if (savedInstanceState != null)
            settingId = savedInstanceState.getInt("settingId");

        // Loaded before populateDialog, which reads the stored values from it.
        settings = PersonalPrefs.getInstance(getActivity().getApplicationContext());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Both buttons call back into this fragment: the positive one through saveSetting and the
        // negative one through applyNightTime.
        builder.setPositiveButton(R.string.save, new SaveListener(this))
            .setNegativeButton(R.string.cancel, new CancelListener(this));

        view = inflater.inflate(R.layout.sf_dlg, null);
        builder.setView(view);

        // Must follow the inflate above, because populateDialog looks up its widgets in view.
        populateDialog(builder, settingId);

        return builder.create();
    }
}
