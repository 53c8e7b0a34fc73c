/*
 * Shows step records on a chart over a 31-day window, with month navigation, a details panel for
 * one selected day and deletion of older data. onCreateView loads the window ending at the latest
 * record's day and builds the ChartView, paints and listeners; onResume registers with
 * EventManager and reloads through refreshChart, and onPause unregisters. shiftMonth, refreshChart
 * and deleteSelectedDay replace the window dates, logs and summaries and ask chartView to redraw,
 * while updateNavigation shows or hides buttons from those dates. The static selection array,
 * taken from a chart point, carries the selected day's index in slot 3.
 */
package com.valrora.mysteps;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ChartFragment extends Fragment implements StepsEventListener
{

	// Utils
	private StepsDatabaseHelper store;
	PersonalPrefs prefs;

	/**
	 * Shared by every instance because it is static; slot 3 is read as the selected day's index
	 * into logs, where 0 is the newest record, and selectDay replaces the whole array with a chart
	 * point's values.
	 */
	protected static float[] selection;
	
	// Fragment view
	private View rootView;
	LinearLayout canvas;
	private ChartView chartView;
	
	// Buttons
	private View backButton;
	private View forwardButton;
	private View binButton;
	
	// Views for rendering information
	TextView dateView;
	TextView stepsView;
	TextView hoursView;
	TextView minutesView;
	TextView weightView;
	TextView weightLabelView;
	TextView distanceView;
	TextView distanceLabelView;
	TextView caloriesView;
	TextView caloriesLabelView;
	TextView bmiView;
	LinearLayout hrLayout;
	LinearLayout detailsLayout;
	LinearLayout prevDayLayout;
	LinearLayout nextDayLayout;

	// Graphical assets and Paint objects
	Paint labelPaint;
	Paint watermarkPaint;
	Paint titlePaint;
	Paint captionPaint;
	Paint linePaint;
	Paint gridPaint;
	
	Typeface italicTypeface;
	Typeface normalTypeface;
	Typeface monoBoldTypeface;
	Typeface boldTypeface;

	protected Path weightPath = new Path();
	protected Path stepsPath = new Path();
	protected Path weightFillPath = new Path();
	protected Path stepsFillPath = new Path();

	/**
	 * Records of the current window; the code reads index 0 as the newest day (endDate) and the
	 * last index as the oldest (startDate).
	 */
	ArrayList<LogRecord> logs;
	/**
	 * Per-day statistics for the same range as logs, always reloaded or restored together with it.
	 */
	ArrayList<double[]> summaries;

	// The timestamps: the first date in the database, the range being viewed and today
	private long firstDate, startDate, endDate, today;
	/**
	 * True when the window ends at today; onEvent uses it to decide whether event code 1 triggers
	 * a reload.
	 */
	private boolean atCurrentMonth = false;

	/**
	 * Bit 0 is set when the view is created or resumed and each time shiftMonth moves the window.
	 */
	public int refreshFlags;
	
	public ChartFragment() { /* Required empty public constructor */ }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d("ChartFragment", "onCreate()");

		// Initialise utils
		Context appContext = getActivity().getApplicationContext();
		prefs = PersonalPrefs.getInstance(appContext);
		store = StepsDatabaseHelper.getInstance(appContext);

		// Initialize view
		rootView = inflater.inflate(R.layout.chart_main, container, false);
		
		// Retrieve data from DB: the last 31 days up to and including today
		firstDate = UnitTimeUtils.startOfDay(store.getFirstRecord().getTimestamp());
		today =  UnitTimeUtils.startOfDay(store.getLatestRecord().getTimestamp());
		// 2678400000 ms is 31 days and 86400000 ms is one day, so the range starts 30 days before
		// today and covers 31 days including today, e.g. latest record on day 100 gives days 70 to
		// 100.
		logs = store.getRecords(today - 2678400000L + 86400000L, today); 
		summaries = store.getStatsRange(today - 2678400000L + 86400000L, today);

		// Last day 
		endDate = logs.size() > 0 ? UnitTimeUtils.startOfDay(logs.get(0).getTimestamp()) : 0;
		// With no records both dates become 0; otherwise they are the starts of the newest and
		// oldest loaded days, which can be narrower than the requested range.
		startDate = logs.size() > 0 ? UnitTimeUtils.startOfDay(logs.get(logs.size() - 1).getTimestamp()) : endDate;

        // If this is the current month
        atCurrentMonth = true;
        refreshFlags = 1;
		
		// Setup view
		canvas = (LinearLayout)rootView.findViewById(R.id.canvas);
		// The chart view receives the fragment and is also its own touch listener, so it handles
		// touches on itself.
		chartView = new ChartView(this,getActivity());
		chartView.setBackgroundColor(Color.WHITE);
		chartView.setOnTouchListener(chartView);
		canvas.addView(chartView);
		
		// Setup UI and navigation
		backButton = rootView.findViewById(R.id.bwd_btn);
		backButton.setOnClickListener(new BackButtonListener(this));
		forwardButton = rootView.findViewById(R.id.fwd_btn);
		forwardButton.setOnClickListener(new ForwardButtonListener(this));
		binButton = rootView.findViewById(R.id.bin_btn);
		binButton.setOnClickListener(new BinButtonListener(this));
		
		// Setup paints, typefaces...
		normalTypeface = Typeface.create("",Typeface.NORMAL);
		monoBoldTypeface = Typeface.create("Monospace", Typeface.BOLD);
		italicTypeface = Typeface.create("",Typeface.ITALIC);
		boldTypeface = Typeface.create("", Typeface.BOLD);

		gridPaint = new Paint();
		gridPaint.setColor(Color.LTGRAY);
		gridPaint.setStyle(Paint.Style.STROKE);
		// Dashes and gaps are 150 pixels each, starting with no phase offset.
		gridPaint.setPathEffect(new DashPathEffect(new float[]{150,150},0));
		
		labelPaint = new Paint();
		labelPaint.setColor(Color.BLACK);
		labelPaint.setTextSize(18f);
		labelPaint.setTypeface(monoBoldTypeface);

		watermarkPaint = new Paint();
		watermarkPaint.setTextSize(200f);
		watermarkPaint.setTypeface(italicTypeface);
		watermarkPaint.setColor(Color.rgb(235, 235, 235));
		
		titlePaint = new Paint();
		titlePaint.setTextSize(25f);
		titlePaint.setTypeface(normalTypeface);
		titlePaint.setColor(Color.GRAY);
		
		captionPaint = new Paint();
		captionPaint.setTypeface(italicTypeface);
		captionPaint.setTextSize(19f);
		captionPaint.setColor(Color.GRAY);
		
		linePaint = new Paint();
		linePaint.setTypeface(boldTypeface);
		linePaint.setTextSize(19);
		linePaint.setColor(Color.BLUE);
		linePaint.setStrokeWidth(3f);

		// Render texts
		detailsLayout = (LinearLayout)rootView.findViewById(R.id.chf_details);
		dateView = (TextView)detailsLayout.findViewById(R.id.chf_date);
		stepsView = (TextView)detailsLayout.findViewById(R.id.chf_steps);
		hrLayout = (LinearLayout)detailsLayout.findViewById(R.id.chf_hr);
		hoursView = (TextView)detailsLayout.findViewById(R.id.chf_time_h);
		minutesView = (TextView)detailsLayout.findViewById(R.id.chf_time_m);
		weightView = (TextView)detailsLayout.findViewById(R.id.chf_weight);
		weightLabelView = (TextView)detailsLayout.findViewById(R.id.chf_weight_lbl);
		distanceView = (TextView)detailsLayout.findViewById(R.id.chf_dist);
		distanceLabelView = (TextView)detailsLayout.findViewById(R.id.chf_dist_lbl);
		caloriesView = (TextView)detailsLayout.findViewById(R.id.chf_cal);
		caloriesLabelView = (TextView)detailsLayout.findViewById(R.id.chf_cal_lbl);
		bmiView = (TextView)detailsLayout.findViewById(R.id.chf_bmi);
		prevDayLayout = (LinearLayout)detailsLayout.findViewById(R.id.chf_prev_day);
		nextDayLayout = (LinearLayout)detailsLayout.findViewById(R.id.chf_next_day);

		// Each day button pairs a touch listener that only recolors it while pressed with a click
		// listener that moves the selection by one day.
		prevDayLayout.setOnClickListener(new PrevDayClickListener(this));
		prevDayLayout.setOnTouchListener(new PrevDayTouchListener(this));
		nextDayLayout.setOnClickListener(new NextDayClickListener(this));
		nextDayLayout.setOnTouchListener(new NextDayTouchListener(this));
		
		return rootView;
	}

	/**
	 * Moves the selection by offset days in logs order: -1 goes to an older day (higher index), +1
	 * to a newer one (lower index). An out-of-range move leaves the selection unchanged, but the
	 * button visibility is still updated.
	 */
	final void selectDay(int offset) {
		int idx = 0, count;
		idx = (int)selection[3] - offset;
		count = logs.size() - 1;
		if(idx >= 0 && idx <= count) {
			// Points are indexed in reverse of logs, so log index idx maps to point count - idx;
			// e.g. 31 logs give count 30, and selection 5 moved by +1 becomes idx 4 and point 26.
			selection = chartView.points[count - idx].getValues();
            chartView.refresh();
            chartView.showSelectedRecord();
		}
		// The previous-day button hides at the oldest record (index count) and the next-day button
		// at the newest (index 0).
		prevDayLayout.setVisibility((int)selection[3] == count ? View.GONE : View.VISIBLE);
		nextDayLayout.setVisibility((int)selection[3] == 0 ?  View.GONE : View.VISIBLE);
	}

    /**
     * Moves the window one step older (direction <= 0) or newer (direction > 0) and reloads it
     * from the store, keeping the old window if the new one has no records.
     */
    private void shiftMonth(int direction) {
        refreshFlags |= 0x1;
        // The current window is saved first so an empty result can be rolled back without querying
        // again.
        long olderStartDate = startDate;
        long olderEndDate = endDate;
        ArrayList<LogRecord> olderLogs = logs;
        ArrayList<double[]> olderSummaries = summaries;

        if(direction > 0) {
            // Forward starts the day after endDate and spans 31 days, e.g. endDate on day 100
            // gives days 101 to 131; backward ends the day before startDate, so startDate on day
            // 70 gives days 39 to 69.
            startDate = endDate + 86400000L;
            endDate = startDate + 2678400000L - 86400000L;
        } else {
            endDate = startDate - 86400000L;
            startDate = endDate - 2678400000L + 86400000L;
        }

        logs = store.getRecords(startDate, endDate);
        summaries = store.getStatsRange(startDate, endDate);
        // An empty range restores all four saved values and skips the redraw, so the chart keeps
        // showing the previous window.
        if(logs.size() == 0) {
            Log.d("ChartFragment", "POTENTIAL CRASH ALERT in updateChart() while loading  " + (direction > 0 ? "next" : "last") + " month's data. Size of the log is 0 for dates: " + endDate + " and " + startDate);
            startDate = olderStartDate;
            endDate = olderEndDate;
            logs = olderLogs;
            summaries = olderSummaries;
        } else {
            chartView.refresh();
            atCurrentMonth = (endDate == today);
        }
        // Runs in both branches so the buttons match whichever window ends up in place.
        updateNavigation();
    }
	
	/**
	 * Builds and shows a confirmation dialog naming the selected day; OK runs
	 * ConfirmDeleteListener, which calls deleteSelectedDay, and Cancel only dismisses.
	 */
	final void confirmDelete() {
		TextView text;
		LayoutInflater li = getActivity().getLayoutInflater();
		View dialogLayout = li.inflate(R.layout.data_delete_dialog,null);
		text = (TextView)dialogLayout.findViewById(R.id.ddd_txt);
		String d = UnitTimeUtils.formatDate(logs.get((int)selection[3]).getTimestamp(), "MMMM d");
		// The selected day's date, formatted as month name and day number, is appended to the text
		// already in the dialog layout.
		text.setText(text.getText() + d + " will be\ndeleted. Proceed?");
		new AlertDialog.Builder(getActivity())
			.setView(dialogLayout)
			.setPositiveButton(R.string.ok,new ConfirmDeleteListener(this))
			.setNegativeButton(R.string.cancel, new CancelDeleteListener(this))
			.show();
	}
	
	final void goPrevMonth() { shiftMonth(-1); }
	final void goNextMonth() { shiftMonth(+1); }
	
	/**
	 * Asks the store to delete records before the selected record's timestamp, then makes that
	 * timestamp both the window start and the first date; the window end is kept and data is
	 * reloaded from the new start.
	 */
	final void deleteSelectedDay() {
		startDate = logs.get((int)selection[3]).getTimestamp();
		store.deleteRecordsBefore(startDate);
		firstDate = logs.get((int)selection[3]).getTimestamp();
		// Since startDate now equals firstDate, this hides the back button before the reload.
		updateNavigation();
		logs = store.getRecords(startDate, endDate);
        summaries = store.getStatsRange(startDate, endDate);
		chartView.refresh();
		atCurrentMonth = (endDate == today);
	}
	
	/**
	 * Hides the back button once the window start reaches the first recorded day, and hides
	 * forward and bin while the window ends at today, so deletion is only offered from older
	 * windows.
	 */
	public void updateNavigation() {
		backButton.setVisibility(startDate <= firstDate ? View.INVISIBLE : View.VISIBLE);
		if(endDate == today) {
			forwardButton.setVisibility(View.INVISIBLE);
			binButton.setVisibility(View.INVISIBLE);
		} else {
			forwardButton.setVisibility(View.VISIBLE);
			binButton.setVisibility(View.VISIBLE);
		}
	}
	
  @Override
  public void onEvent(int eventCode, Object owner) {

    // Code 1 reloads only while the current month is shown, so an older window being browsed is
    // not reset; code 5 reloads in every case and other codes are ignored.
    switch(eventCode) {

      case 1:
        if (atCurrentMonth) refreshChart();
        break;

      case 5:
        refreshChart();
        break;

      default:
        break;
    }
  }

	/**
	 * Resets the window to the 31 days ending at the newest record's day, moving today forward as
	 * well, and redraws only when that range holds records.
	 */
	public void refreshChart() {
		// Show last month of data, from today up to last (today - months + 1 day)
		prefs = PersonalPrefs.getInstance(getActivity().getApplicationContext());
		endDate = today =  UnitTimeUtils.startOfDay(store.getLatestRecord().getTimestamp());
		startDate = today - 2678400000L + 86400000L;
		atCurrentMonth = true;
		updateNavigation();
		logs = store.getRecords(startDate, endDate);
		summaries = store.getStatsRange(startDate, endDate);
        if(logs.size() == 0)
            Log.d("ChartFragment", "POTENTIAL CRASH ALERT in refreshChart()!!! Size of the log is 0 for dates: " + endDate + " and " + startDate);
        else
            chartView.refresh();
	}

	/**
	 * Reacquires the helpers, sets bit 0 of refreshFlags and registers for events before
	 * refreshChart, so each return to the fragment shows the window ending at the latest record.
	 */
	@Override
	public void onResume() {
		super.onResume();
        Log.d("ChartFragment", "onResume()");
		Context appContext = getActivity().getApplicationContext();
		prefs = PersonalPrefs.getInstance(appContext);
		store = StepsDatabaseHelper.getInstance(appContext);
        refreshFlags = 1;
        EventManager.register(this); // register this listener with the EventManager
        refreshChart();
	}

  /**
   * Pairs with register in onResume, so events sent while paused do not reload the chart.
   */
  @Override
  public void onPause() {
    super.onPause();
    Log.d("ChartFragment", "onPause()");
    EventManager.unregister(this);
  }

}
