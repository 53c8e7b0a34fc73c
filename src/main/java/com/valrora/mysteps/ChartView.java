/*
 * Draws a two-band history chart of daily records: a weight line in an upper band and a steps line
 * in a lower band, with one column per record, weekend shading, date labels, scale labels,
 * averages and goal lines. Each frame onDraw runs the steps in order. setPoints derives the value
 * ranges and each record's pixel position into the points slots. drawGridAndLabels paints the
 * background and sets the baselines bottomY and lowerBottomY, and only after that can the lines
 * and drawFilledPaths use them. The selected point lives in the static ChartFragment.selection
 * array as [x, weight y, steps y, record index]; a touch replaces it, and showSelectedRecord
 * copies that record's figures into the fragment's views.
 */
package com.valrora.mysteps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class ChartView extends View implements View.OnTouchListener {
    private Paint paint = new Paint();
    private int viewWidth, viewHeight;
    int sectionHeight, barWidth;
    /**
     * Left margin in pixels kept for the scale labels; columns start here, and barWidth divides
     * the width to its right.
     */
    public int leftOffset = 150;
    /**
     * Pixel baselines of the weight band and the steps band, written by drawGridAndLabels and read
     * by drawFilledPaths.
     */
    int bottomY, lowerBottomY;
    /**
     * Steps axis bounds, rounded out to multiples of 200 by updateRange.
     */
    int minValue, maxValue;
    /**
     * Weight axis bounds: the weight range widened by 0.5 each way.
     */
    double minGoalWeight, maxGoalWeight;
    final ChartFragment fragment;
    /**
     * Point slots reused across frames. setPoints writes one slot per log record starting at slot
     * 0, so the log list is expected to hold at most 35 records.
     */
    public ChartState[] points = new ChartState[35];

    public ChartView(ChartFragment chart, Context context) {
        super(context);

        fragment = chart;

        for(int i = 0; i < points.length; i++)
            points[i] = new ChartState(chart);
    }

    /**
     * Shades the area between each line and its band's baseline. Each fill path starts on the
     * baseline under the first point and takes in the line's contour. It then runs down to the
     * baseline under the last record's x and back to the first x, and filling closes the shape.
     */
    private void drawFilledPaths(Canvas canvas, Path weightPath, Path stepsPath) {
        paint.setStyle(Paint.Style.FILL);

        // The fill paths live on the fragment and are reused, so the previous frame's outline has
        // to be cleared first.
        fragment.weightFillPath.reset();
        fragment.stepsFillPath.reset();

        fragment.weightFillPath.moveTo(points[0].getValues()[0], bottomY);
        fragment.stepsFillPath.moveTo(points[0].getValues()[0], lowerBottomY);

        fragment.weightFillPath.addPath(weightPath);
        fragment.stepsFillPath.addPath(stepsPath);

        fragment.weightFillPath.lineTo(points[fragment.logs.size() - 1].getValues()[0], bottomY);
        fragment.weightFillPath.lineTo(points[0].getValues()[0], bottomY);

        paint.setColor(Color.parseColor("#B45F04"));
        // setColor replaces the alpha as well, so the 50/255 translucency has to be set after it.
        paint.setAlpha(50);
        canvas.drawPath(fragment.weightFillPath, paint);

        fragment.stepsFillPath.lineTo(points[fragment.logs.size() - 1].getValues()[0], lowerBottomY);
        fragment.stepsFillPath.lineTo(points[0].getValues()[0], lowerBottomY);

        paint.setColor(Color.parseColor("#58ACFA"));
        paint.setAlpha(50);
        canvas.drawPath(fragment.stepsFillPath, paint);
    }

    /**
     * Columns run left to right from leftOffset and read the log list from its last index
     * backwards, so column k shows the same record as points[k]. scale holds [steps min, steps
     * mid, steps max, weight min, weight mid, weight max].
     */
    private void drawGridAndLabels(Canvas canvas, Number[] scale) {
        // The local bottomY is the full view height, used for the column bands; the field
        // this.bottomY is the weight baseline set further down.
        int lastIndex = fragment.logs.size()-1, rightX = leftOffset + viewWidth, currentX = leftOffset,
                leftX = currentX,
                bottomY = viewHeight,
                y, middleY;
        Paint weekendPaint = new Paint();
        int bckgColor = Color.parseColor("#FFFF66");
        int selectedColor = ContextCompat.getColor(fragment.getActivity().getApplicationContext(), R.color.CadetBlue);
        weekendPaint.setColor(bckgColor);

        double totalW = 0.0;
        long totalSteps = 0;

        for(int i=0; i<fragment.logs.size();i++) {
            currentX += barWidth;

            if (UnitTimeUtils.isWeekend(fragment.logs.get(lastIndex-i).getTimestamp()))
                canvas.drawRect(leftX, 0, currentX, bottomY, weekendPaint);
            // The column whose [leftX, currentX) span holds the selected x is repainted in the
            // selection color over any weekend shade, and the yellow is put back for the next
            // column.
            if (ChartFragment.selection[0] >= leftX && ChartFragment.selection[0] < currentX) {
                weekendPaint.setColor(selectedColor);
                canvas.drawRect(leftX, 0, currentX, bottomY, weekendPaint);
                weekendPaint.setColor(bckgColor);
            }
            canvas.drawLine(leftX, 0, leftX, bottomY, fragment.gridPaint);

            totalSteps += fragment.logs.get(i).getSteps();
            totalW += fragment.logs.get(i).getWeight();

            canvas.save();
            // Rotating -90 degrees about the column's top-right corner writes the MM/dd date
            // vertically just inside that edge; restore undoes the rotation before the next
            // column.
            canvas.rotate(-90, currentX, 0);
            canvas.drawText(UnitTimeUtils.formatDate(fragment.logs.get(lastIndex - i).getTimestamp(), "MM/dd"), currentX - 70, -7, fragment.labelPaint);
            canvas.restore();

            leftX = currentX;
        }

        canvas.drawLine(leftX, 0, leftX, bottomY, fragment.gridPaint);

        // weight section
        y = 200;
        // The weight band runs from y = 200 down to 200 + sectionHeight. Its top line is labelled
        // with the maximum, the bottom line with the minimum and the middle line with the
        // midpoint; with sectionHeight 500 these lines sit at 200, 700 and 450.
        canvas.drawLine(0, y, rightX, y, fragment.titlePaint);
        canvas.drawText(UnitTimeUtils.formatWeight(scale[5].doubleValue(), fragment.prefs.isMetricUnits(), true), 5, y - 15, fragment.titlePaint);
        y += sectionHeight;
        this.bottomY = y;
        canvas.drawLine(0, y, rightX, y, fragment.titlePaint);//----------------
        canvas.drawText(UnitTimeUtils.formatWeight(scale[3].doubleValue(), fragment.prefs.isMetricUnits(), true), 5, y - 15, fragment.titlePaint);
        middleY = (200 + y) / 2;
        canvas.drawLine(0, middleY, rightX, middleY, fragment.titlePaint);
        canvas.drawText(UnitTimeUtils.formatWeight(scale[4].doubleValue(), fragment.prefs.isMetricUnits(), true), 5, middleY - 15, fragment.titlePaint);
        canvas.drawText(UnitTimeUtils.formatWeight(totalW / fragment.logs.size(), fragment.prefs.isMetricUnits(), true), 5, middleY + 30, fragment.titlePaint);
        canvas.drawText("(avg)", 10, middleY + 50, fragment.captionPaint);

        // This is the weight at which weight / height², the formula showSelectedRecord uses,
        // equals 25.
        double goal = 25.0 * fragment.prefs.getHeight() * fragment.prefs.getHeight();
        // Drawn only when the goal lies strictly inside the axis range. The y mapping matches
        // setPoints: minGoalWeight falls on 200 + sectionHeight and maxGoalWeight on 200.
        if (goal > minGoalWeight && goal < maxGoalWeight) {
            int goalY = sectionHeight + 200 - (int) (((goal - minGoalWeight) * sectionHeight) / (maxGoalWeight - minGoalWeight));
            canvas.drawLine(leftOffset, goalY, rightX, goalY, fragment.linePaint);
            canvas.drawText("Goal", leftOffset, goalY - 10, fragment.linePaint);
        }

        // steps section
        y = sectionHeight + 300;
        // The steps band starts 100 px below the weight band at sectionHeight + 300 and ends on
        // the view's last row; with sectionHeight 500 that is 800 to 1300.
        canvas.drawLine(0, y, rightX, y, fragment.titlePaint);
        canvas.drawText(scale[2] + "", 5, y - 15, fragment.titlePaint);
        lowerBottomY = viewHeight;
        canvas.drawLine(0, lowerBottomY, rightX, lowerBottomY, fragment.titlePaint);//----------------
        canvas.drawText(scale[0] + "", 5, lowerBottomY - 15, fragment.titlePaint);
        middleY = (y + lowerBottomY) / 2;
        canvas.drawLine(0, middleY, rightX, middleY, fragment.titlePaint);
        canvas.drawText(scale[1] + "", 5, middleY - 15, fragment.titlePaint);
        // Integer average: the long total divided by the record count, truncated.
        canvas.drawText((int) (totalSteps / fragment.logs.size()) + "", 5, middleY + 30, fragment.titlePaint);
        canvas.drawText("(avg)", 10, middleY + 50, fragment.captionPaint);

        int stepsGoal = fragment.prefs.getGoal();
        if (stepsGoal > minValue && stepsGoal < maxValue) {
            // Here y is the band top, so sectionHeight + y is the steps baseline; minValue maps to
            // the baseline and maxValue to y.
            int goalY = sectionHeight + y - (int) ((stepsGoal - minValue) * sectionHeight / (maxValue - minValue));
            canvas.drawLine(leftOffset, goalY, rightX, goalY, fragment.linePaint);
            canvas.drawText("Goal", leftOffset, goalY - 10, fragment.linePaint);
        }
    }

    /**
     * Returns the values of the first slot whose x lies strictly within half a bar width of
     * horizLocation, or null when no point is hit. With barWidth 128, a point at x = 214 accepts
     * touches from 151 to 277, both ends excluded.
     */
    private float[] findPointAt(float horizLocation) {
        int offset = barWidth/2;
        for(ChartState state : points)
            if (horizLocation > state.getFirstValue() - offset && horizLocation < state.getFirstValue() + offset)
                return state.getValues();

        return null;
    }

    /**
     * Entry 0 of fragment.summaries is the steps [min, max] and entry 2 the weight [min, max].
     * Steps are rounded to a multiple of 200 with 200 more headroom on each side. A min of 3450
     * gives 3450 - 50 - 200 = 3200; a max of 8130 gives 200 - 130 + 8130 + 200 = 8400, and a max
     * of 8000 also gives 8400.
     */
    private void updateRange() {
        minValue = (int)fragment.summaries.get(0)[0]-(int)fragment.summaries.get(0)[0]%200-200;
        minValue = minValue < 0 ? 0 : minValue;//security for minimum steps
        maxValue = 200-(int)fragment.summaries.get(0)[1]%200+(int)fragment.summaries.get(0)[1]+200;
        minGoalWeight = fragment.summaries.get(2)[0]-0.5 < 0 ? 0 : fragment.summaries.get(2)[0]-0.5;
        maxGoalWeight = fragment.summaries.get(2)[1]+0.5;
        // These keep the divisors in setPoints and in the goal-line formulas non-zero when a range
        // collapses.
        if (minValue == maxValue) maxValue += 200;
        if (minGoalWeight == maxGoalWeight) maxGoalWeight += 100;
    }

    /**
     * selection[3] is an index into fragment.logs. The previous-day control is hidden at the last
     * index and the next-day control at index 0, so neither can step past an end of the list.
     */
    final void showSelectedRecord() {
        int i = (int)ChartFragment.selection[3];
        LogRecord rec = fragment.logs.get(i);
        fragment.dateView.setText(UnitTimeUtils.formatDate(rec.getTimestamp(), "EEE, d MMM yyyy"));

        fragment.stepsView.setText(rec.getSteps() + "");

        fragment.prevDayLayout.setVisibility(i == fragment.logs.size()-1 ? View.GONE : View.VISIBLE);
        fragment.nextDayLayout.setVisibility(i == 0 ? View.GONE : View.VISIBLE);

        // Slot 0 holds the hours and slot 1 the minutes; the hours row is hidden when the hours
        // are zero.
        int[] values = UnitTimeUtils.splitElapsed(rec.getSteps(), fragment.prefs.getPaceFactor());

        if(values[0] == 0)
            fragment.hrLayout.setVisibility(View.GONE);
        else {
            fragment.hrLayout.setVisibility(View.VISIBLE);
            fragment.hoursView.setText(values[0]+"");//hours
        }

        fragment.minutesView.setText(values[1]+"");
        fragment.weightView.setText(UnitTimeUtils.formatWeight(rec.getWeight(), fragment.prefs.isMetricUnits(), false));
        fragment.weightLabelView.setText(fragment.prefs.isMetricUnits() ? "kg" : "lb");

        fragment.distanceView.setText(UnitTimeUtils.formatDistance(rec.getSteps(), fragment.prefs.getStride(), fragment.prefs.isMetricUnits(), false));
        fragment.distanceLabelView.setText(fragment.prefs.isMetricUnits() ? "km" : "mi");

        double calories = rec.getSteps() * fragment.prefs.getCaloriesPerStep();
        // Above 1000 the value is shown in thousands with two decimals under Kcal, otherwise
        // truncated under cal: 12000 steps at 0.04 each give 480 cal, and 30000 give 1.20 Kcal.
        fragment.caloriesView.setText(calories > 1000 ? String.format("%.2f", calories/1000) : ((int)calories)+"");
        fragment.caloriesLabelView.setText(calories > 1000 ? "Kcal" : "cal");

        double bmi = rec.getWeight() / (fragment.prefs.getHeight() * fragment.prefs.getHeight());
        fragment.bmiView.setText(String.format("%.2f",bmi));
    }

    /**
     * The list is read from its last index, so record count lands in slot 0 (leftmost) and record
     * 0 in slot count (rightmost). Weight maps minGoalWeight to 200 + sectionHeight and
     * maxGoalWeight to 200. Steps map minValue to 2 × sectionHeight + 300 and maxValue to
     * sectionHeight + 300. Example: viewHeight 1300 gives sectionHeight 500, and a weight halfway
     * through its range gets y = 700 - 250 = 450.
     */
    private void setPoints(ArrayList<LogRecord> list) {
        updateRange();

        int count = list.size()-1, y;
        sectionHeight = (viewHeight-300) / 2;
        // A 1050 px canvas gives viewWidth 1049, so 7 records get (1049 - 150) / 7 = 128 px each
        // and the first point sits at x = 150 + 64 = 214.
        barWidth = (viewWidth-leftOffset) / list.size();

        float x = leftOffset + barWidth/2;

        for(int i=count; i>=0; i--) {
            LogRecord rec = fragment.logs.get(i);
            y = sectionHeight + 100 + 100 - (int)(sectionHeight * (rec.getWeight() - minGoalWeight) / (maxGoalWeight - minGoalWeight));
            float weightY = y;
            y = (sectionHeight + 100) * 2 + 100 - (int)((rec.getSteps() - minValue) * sectionHeight / (maxValue - minValue));
            points[count-i].setValues(x, weightY, y, i);
            x += barWidth;
        }

        // Bit 1 of refreshFlags selects the rightmost point, which holds record 0. All flags are
        // then cleared so that later frames keep the user's selection.
        if ((fragment.refreshFlags & 1) > 0)
            ChartFragment.selection = points[count].getValues();

        fragment.refreshFlags = 0;
        // The detail views are rewritten on every frame only while record 0 is selected; any other
        // selection is shown once, when onTouch picks it.
        if (ChartFragment.selection[3] == 0){
            showSelectedRecord();
        }
    }

    public void refresh() {
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With no records there is nothing to scale, and barWidth would divide by zero, so the
        // fragment is asked to reload and this frame draws nothing.
        if (fragment.logs == null || fragment.logs.size() == 0) {
            Log.d("ChartFragment", "POTENTIAL CRASH ALERT in onDraw()!!! Size of the log is 0. Attempt to reload the list");
            fragment.refreshChart();
            return;
        }

        // One less than the canvas size, so that lines drawn at viewHeight land on the last
        // visible row.
        viewWidth = canvas.getWidth()-1;
        viewHeight = canvas.getHeight()-1;
        setPoints(fragment.logs);
        // The steps midpoint uses integer division; the weight midpoint stays a double.
        Number[] scale = new Number[] {minValue, (minValue+maxValue)/2, maxValue, minGoalWeight, (minGoalWeight+maxGoalWeight)/2, maxGoalWeight};
        sectionHeight = (viewHeight-300)/2;
        barWidth = (viewWidth-leftOffset) / fragment.logs.size();
        drawGridAndLabels(canvas, scale);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        //single values chart
        if (fragment.logs.size() == 1){
            // A single record gives a path with no length, so each value is marked with a circle
            // of radius 10 instead.
            paint.setColor(Color.parseColor("#B45F04"));
            canvas.drawCircle(points[0].getValues()[0],points[0].getValues()[1], 10,paint);
            paint.setColor(Color.parseColor("#58ACFA"));
            canvas.drawCircle(points[0].getValues()[0],points[0].getValues()[2], 10,paint);
        }
        else {
            fragment.weightPath.reset();
            fragment.stepsPath.reset();

            float[] firstPoint = points[0].getValues();
            fragment.weightPath.moveTo(firstPoint[0], firstPoint[1]);
            fragment.stepsPath.moveTo(firstPoint[0], firstPoint[2]);

            for (int i = 0; i < fragment.logs.size(); i++) {
                fragment.weightPath.lineTo(points[i].getValues()[0], points[i].getValues()[1]);
                fragment.stepsPath.lineTo(points[i].getValues()[0], points[i].getValues()[2]);
            }

            paint.setColor(Color.parseColor("#B45F04"));
            canvas.drawPath(fragment.weightPath, paint);
            paint.setColor(Color.parseColor("#58ACFA"));
            canvas.drawPath(fragment.stepsPath, paint);

            // Fills after the strokes, using the baselines that drawGridAndLabels has just set.
            drawFilledPaths(canvas, fragment.weightPath, fragment.stepsPath);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float[] temp = ChartFragment.selection;
            if ((ChartFragment.selection = findPointAt(event.getX(0))) != null) {
                showSelectedRecord();
                invalidate();
            }
            else
                ChartFragment.selection = temp;
        }
        return true;
    }
}
