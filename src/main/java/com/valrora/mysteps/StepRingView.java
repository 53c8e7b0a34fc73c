package com.valrora.mysteps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.view.View;

public class StepRingView extends View {
	
	final MainFragment owner;
	Paint ringPaint;
	
	public StepRingView(MainFragment mainPage, Context context) {
		super(context);
		ringPaint = new Paint();
		owner = mainPage;
	}

	final void refresh() {
		this.invalidate();
	}
	
	@Override 
	public void onDraw(Canvas canvas) { 
		super.onDraw(canvas);

		// box to hold the circles
		RectF bounds = new RectF(canvas.getClipBounds());

		// colors declared in resource file
		int ringClr = ContextCompat.getColor(MainFragment.appContext, R.color.Gainsboro);
		int completedClr = ContextCompat.getColor(MainFragment.appContext, R.color.ForestGreen);

		// draw the ring
		ringPaint.setColor(ringClr);
		
		LogRecord stepRec = owner.stepStore.getLatestRecord();
		int steps = stepRec.getSteps();
		
		canvas.drawArc(bounds, 0, 360, true, ringPaint);

		// rotate the canvas 270 degrees
		canvas.rotate(270, bounds.centerX(), bounds.centerY());

		// draw the completed section
		ringPaint.setColor(completedClr);

		canvas.drawArc(bounds, 0, (steps * 360.0f)/owner.userSettings.getGoal(), true, ringPaint);

		
		// punch a hole in the middle to create a ring - just draw the ring in white 
		ringPaint.setColor(Color.WHITE);
		
		float padding = 15.0f;
		float radius = (bounds.height()/2) - padding; 
		canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, ringPaint);
	}
}
