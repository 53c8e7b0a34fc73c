/*
 * Draws a 24-bar chart of hourly step counts taken from the owning fragment's step store, with a
 * left axis and gridlines at each quarter of the height. refreshData asks the store to reset its
 * hourly counts for the current hour and today's date, then invalidates the view, so onDraw runs
 * drawGraph. drawGraph also writes the four scale labels and eight hour labels into TextViews the
 * fragment owns. Those views and stepStore must therefore be set before the first draw.
 */
package com.valrora.mysteps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class HeartRateGraphView extends View {
	
	final MainFragment owner;
	Paint fillPaint;
	Paint barPaint;
	/**
	 * Hour label ids, used in this order through count. Labelling every third bar from the second
	 * one across 24 bars uses exactly these eight ids.
	 */
	int[] hrIds = new int[] {R.id.mf_grf_hr_7, R.id.mf_grf_hr_6, R.id.mf_grf_hr_5, R.id.mf_grf_hr_4, 
							 R.id.mf_grf_hr_3, R.id.mf_grf_hr_2, R.id.mf_grf_hr_1, R.id.mf_grf_hr_0};
	
	public HeartRateGraphView(MainFragment mainPage, Context context) {
		super(context);
		fillPaint = new Paint();
		fillPaint.setColor(Color.parseColor("#74000000"));
		barPaint = new Paint();
		barPaint.setColor(Color.parseColor("#EE47778B"));
		owner = mainPage;
	}

	/**
	 * If any exception occurs, the message is logged and the view is not invalidated, so the graph
	 * drawn last stays on screen.
	 */
	final void refreshData() {
		try {
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			String todayDate = (new SimpleDateFormat("yyyyMMdd")).format(cal.getTime());
			owner.stepStore.resetHourlySteps(UnitTimeUtils.currentHour(), todayDate, null);
			
		} catch (Exception e) {
			Log.d("MainFragment", e.getMessage());
			return;
		}
		
		this.invalidate();
	}
	
	private void drawGraph(Canvas canvas) {
		
		int[] hourlySteps = owner.stepStore.getHourlySteps();

	    // The current hour (0-23) becomes the rightmost bar. The loops below index hourlySteps
	    // from 0 to 23, so the store's array needs 24 entries.
	    int curHour = Integer.parseInt(UnitTimeUtils.formatDate(Calendar.getInstance().getTimeInMillis(), "HH"));
		int height = canvas.getHeight();
		int width = canvas.getWidth();
		// The width is split into 24 slots. A width of 481 gives 20 px slots with 18 px strokes,
		// which leaves a 2 px gap between bars.
		float barWidth = (width - 1f)/24;

		barPaint.setStrokeWidth(barWidth - 2);

		// left axis
		canvas.drawLine(0, 0, 0, height, fillPaint);

		int quarter = canvas.getHeight() >> 1 >> 1;
		int middle = canvas.getHeight() >> 1;
		int threeQuarter = middle + quarter; 

		// horizontal grid lines
		canvas.drawLine(0, quarter, width, quarter, fillPaint);
		canvas.drawLine(0, middle, width, middle, fillPaint);
		canvas.drawLine(0, threeQuarter, width, threeQuarter, fillPaint);
		canvas.drawLine(0, height - 1, width, height - 1, fillPaint);
		
		int curSteps;
		int maxSteps = 0;

		for (int val: hourlySteps) {
			if (val > maxSteps) {
				maxSteps = val;
			}
		}

		// Rounds up to the next hundred and always adds at least 1, so maxSteps stays above zero
		// for the division below. 347 becomes 400, 300 becomes 400 and 0 becomes 100.
		maxSteps += 100 - (maxSteps % 100);
		int midSteps = maxSteps >> 1;
		int qtrSteps = maxSteps >> 2;

        // The labels mark the half, full, three-quarter and quarter heights. With a max of 400
        // they read 200, 400, 300 and 100.
        owner.scaleMid.setText(midSteps + "");
        owner.scaleMax.setText(maxSteps + "");
        owner.scaleQtrHigh.setText((midSteps + qtrSteps) + "");
        owner.scaleQtrLow.setText((midSteps - qtrSteps) + "");
		
			
		// Starts at 1 so the first label falls on the second bar, and every third bar after that.
		int showHourLabel = 1;
		int count = 0;
		float offset = barWidth/2;
		// bars run right to left, starting with the current hour
		float x = width - offset;

		for (int hour = curHour; hour > -1; hour-- ) {

			if (showHourLabel == 0) {
				TextView hrLbl = (TextView) owner.hrLabels.findViewById(hrIds[count]);
				// Hours after 12 have 12 taken off, so 15 shows "3pm" and 12 shows "12pm".
				hrLbl.setText( (hour > 12 ? (hour - 12) : hour) + (hour >= 12 ? "pm" : "am"));
				count++;
				showHourLabel = 3;
			}
			
			showHourLabel--;
			
			curSteps = hourlySteps[hour];

			if (curSteps != 0) {
				// The bar height is scaled to maxSteps. For example, 150 steps in a 200 px view
				// with a max of 400 draws a bar 75 px tall from the bottom.
				int toHt = (curSteps * height)/maxSteps;
				canvas.drawLine(x, height, x, height - toHt, barPaint);
			}

			x -= barWidth;
		}

		// Fills the slots to the left with hours 23 down to curHour+1, so the 24 bars cover each
		// hour exactly once.
		for (int hour = 23; hour > curHour; hour-- ) {

			if (showHourLabel == 0) {
				TextView hrLbl = (TextView) owner.hrLabels.findViewById(hrIds[count]);
				hrLbl.setText( (hour > 12 ? (hour - 12) : hour) + (hour >= 12 ? "pm" : "am"));
				count++;
				showHourLabel = 3;
			}
			
			showHourLabel--;
			curSteps = hourlySteps[hour];

			if (curSteps != 0) {
				int toHt = (curSteps * height)/maxSteps;
				canvas.drawLine(x, height, x, height - toHt, barPaint);
			}

			x -= barWidth;
		}

	}

	@Override 
	public void onDraw(Canvas canvas) { 
		super.onDraw(canvas);
		drawGraph(canvas);
	}
}
