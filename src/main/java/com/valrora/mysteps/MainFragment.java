/*
 * Builds the main page: a ring view and an hourly bar graph, step, calorie, distance and time
 * text, a BMI marker bar, and a status label that blinks. onCreateView finds the views and creates
 * the child views. onResume re-fetches the settings, step store and counter-state singletons,
 * registers with EventManager, dispatches event 0, and then redraws everything and places the BMI
 * marker. While registered, onEvent updates the suspended and animating flags and calls
 * updateStatus, or redraws the views. onPause unregisters so no events reach the fragment while it
 * is paused. Canvas clicks go out through ClientEventManager.
 */
package com.valrora.mysteps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainFragment extends Fragment implements StepsEventListener {

	/**
	 * Set by events 0, 2 and 3. Only the "auto" branch of updateStatus reads it.
	 */
	private boolean suspended = false;
	/**
	 * While true the status area stays still. updateStatus assigns it in every branch and starts
	 * the blink only when it is false.
	 */
	private boolean animating = false;
	private StepRingView ringView;
	private HeartRateGraphView graphView;
	/**
	 * Static so StepRingView and the color lookups can reach a context. It is set in onCreateView
	 * and again in onResume.
	 */
	static Context appContext;
    PersonalPrefs userSettings;
    StepsDatabaseHelper stepStore;
    /**
     * Assigned only in onResume, so updateStatus depends on onResume having run first.
     */
    private PrefsStore counterState;
    
    LinearLayout ringContainer;
    LinearLayout bmiContainer;
    LinearLayout hrGraphParent;
    LinearLayout hrGraphContainer;
    LinearLayout centerLayout;
    LinearLayout hrLabels;
    FrameLayout canvasParent;
    TextView statusText;
    TextView stepsText;
    TextView bmiText;
    TextView calValue;
    TextView calLabel;
    TextView distValue;
    TextView distLabel;
    TextView hoursValue;
    TextView hoursLabel;
    TextView minutesValue;
    TextView minutesLabel;
    TextView scaleMid;
    TextView scaleMax;
    TextView scaleQtrHigh;
    TextView scaleQtrLow;
    RelativeLayout bmiLayout;
    ImageView bmiMarker;
    Animation blinkAnimation;


	final int refreshCode = 1;
	final int pauseCode = 2;
	final int resumeCode = 3;
	final int autoCode = 4;
    
    /**
     * The ring and graph only invalidate, so they repaint on the next draw pass. The stats text
     * below is set immediately.
     */
    private void refreshViews() {
    	ringView.refresh();
    	graphView.refreshData();
    	updateStats();
    }

    private void updateStats () {
    	
    	// get the latest data
    	LogRecord stepRec = stepStore.getLatestRecord();
        int steps = stepRec.getSteps();
        
        stepsText.setText(steps + "");
        
        double calories = steps * userSettings.getCaloriesPerStep();
        // Values above 1000 switch to two decimals in kilo units. 30000 steps at 0.05 per step
        // gives "1.50" Kcal, while 5000 steps gives "250" cal. Exactly 1000 still shows as "1000"
        // cal.
        String calStr = (calories > 1000) ? String.format("%.2f", calories/1000) : ((int)calories) +"" ;
        String calUnit = (calories > 1000) ? "Kcal" : "cal";

        calValue.setText(calStr);
        calLabel.setText(calUnit);
        
        // distance
        distValue.setText(UnitTimeUtils.formatDistance(steps, userSettings.getStride(), userSettings.isMetricUnits(), false));
        distLabel.setText(userSettings.isMetricUnits() ? "km" : "mi");
        
        // calculate the elapsed time
        int[] hrsMins = UnitTimeUtils.splitElapsed(steps, userSettings.getPaceFactor());

        // The hours fields are hidden when there are no whole hours. The minutes label is
        // shortened to "m" only when it sits beside an hours value.
        if (hrsMins[0] > 0) {
        	hoursValue.setVisibility(View.VISIBLE);
        	hoursLabel.setVisibility(View.VISIBLE);
        	hoursValue.setText(hrsMins[0] + "");
            minutesValue.setText(hrsMins[1] + "");
            minutesLabel.setText("m");
        } else {
        	hoursValue.setVisibility(View.GONE);
        	hoursLabel.setVisibility(View.GONE);
            minutesValue.setText(hrsMins[1] + "");
            minutesLabel.setText("min");
        }
    }

    /**
     * Places the BMI marker and its text on a bar split into four equal screen-width quarters. The
     * quarters are below 18.5, 18.5-25, 25-30 and 30-58. Within each quarter the position is
     * linear in BMI, and the 60 px icon is centred by subtracting offset.
     */
    private void updateBmi () {
        double height = userSettings.getHeight();
        double weight = userSettings.getWeight();
        double bmi = 0;


        // A missing or non-positive height or weight leaves bmi at 0. The marker is then drawn in
        // the first band, offset to -30 px.
        if (height <= 0 || weight <= 0) {
            
        } else {
            bmi = weight / (height * height );
        }
        
        String bmiLabel = String.format("BMI %.2f", bmi); // 2.2, 11.03, 58.0
        
        // A BMI above 58 returns before the label or layout is touched, so the previous marker
        // stays on screen.
        if (bmi < 0 || bmi > 58) {
        	return;
        }
        
        final int GENERIC = 1; /* below 18.5 */
        final int HEALTHY = 2; /* from 18.5 to 25 */
        final int OVERWEIGHT = 3; /* 25-30 */
        final int OBESE = 4; /* 30+ */
        int category = GENERIC;
        
        if (bmi >= 30) {
        	category = OBESE;
        } else if (bmi >= 25) {
        	category = OVERWEIGHT;
        } else if (bmi >= 18.5) {
        	category = HEALTHY;
        }

        int maxPixBmi = 58;
        // With a 1080 px screen each quarter is 270 px and the text is 135 px wide.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenWidth4 = screenWidth/4;
        int txtWidth = screenWidth4/2;
        int iconWidth = 60;
        int offset = iconWidth/2;

        RelativeLayout.LayoutParams markerParams =  new RelativeLayout.LayoutParams(iconWidth, iconWidth);
        RelativeLayout.LayoutParams bmiTxtViewParams =  new RelativeLayout.LayoutParams(txtWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        
        
        bmiText.setText(bmiLabel);
        // The marker and text are added again on every call. A view that still has a parent cannot
        // be added again, so the old ones are removed first.
        bmiLayout.removeAllViews();

        switch (category) {
        	case GENERIC:
        		markerParams.leftMargin = (int)(( (bmi-0)* screenWidth4)/18.5) - offset;

        		bmiLayout.addView(bmiMarker,markerParams);
        		bmiTxtViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.bmi_iv);
        		bmiLayout.addView(bmiText, bmiTxtViewParams);

                break;

        	case HEALTHY:
        		// For BMI 22 on a 1080 px screen: 3.5*270/6.5 = 145, plus 240, gives a 385 px
        		// margin.
        		markerParams.leftMargin = (int)(( (bmi-18.5)* screenWidth4)/6.5) + (screenWidth4 - offset);

        		bmiLayout.addView(bmiMarker,markerParams);
        		bmiTxtViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.bmi_iv);
        		bmiLayout.addView(bmiText, bmiTxtViewParams);

                break;

        	case OVERWEIGHT:
        		// In the upper two bands the text goes first and the marker sits RIGHT_OF it, so
        		// txtWidth is subtracted. For BMI 27: 108 + 540 - 30 - 135 = 483. The text ends at
        		// 618 and the marker is centred at 648.
        		bmiTxtViewParams.leftMargin = (int)(((bmi - 25)* screenWidth4)/5) + (2*screenWidth4 - offset - txtWidth);

        		bmiLayout.addView(bmiText, bmiTxtViewParams);
        		markerParams.addRule(RelativeLayout.RIGHT_OF, R.id.bmi_txt);
        		bmiLayout.addView(bmiMarker,markerParams);

        		break;

        	case OBESE:
        		// The last band spreads BMI 30 to 58 (maxPixBmi) across the final quarter.
        		bmiTxtViewParams.leftMargin = (int)(((bmi - 30)* screenWidth4)/(maxPixBmi - 30)) +(3*screenWidth4 - offset - txtWidth);

        		bmiLayout.addView(bmiText, bmiTxtViewParams);
        		markerParams.addRule(RelativeLayout.RIGHT_OF, R.id.bmi_txt);
        		bmiLayout.addView(bmiMarker,markerParams);

        		break;

        	default:
                break;
        }
        
    }	
    
    private void updateStatus () {
    	// The stored state is read twice, once per comparison. Any value other than "auto" or
    	// "paused" shows COUNTING.
    	if (counterState.get("prop_count_state").equals("auto")) {
			statusText.setTextColor(Color.parseColor("#1E90FF"));
			statusText.setText("AUTO");
			// In auto mode the label blinks only while suspended.
			animating = !suspended;
		} else if (counterState.get("prop_count_state").equals("paused")) {
			statusText.setTextColor(Color.parseColor("#ffa80f00"));
			statusText.setText("PAUSED");
			animating = false;
		} else {										
			statusText.setTextColor(ContextCompat.getColor(MainFragment.appContext, R.color.raf_clr2));
			statusText.setText("COUNTING");
			animating = true;
		}
        
    	if (animating) {
			centerLayout.clearAnimation();
		} else {
			centerLayout.startAnimation(blinkAnimation); 
		}

    }
    
    /**
     * Clicks on the ring container arrive here through FragmentClickListener.
     */
    final void onCanvasClick() {
    	ClientEventManager.dispatchEvent(3, null);
    }

	@Override
	public void onEvent(int eventId, Object eventData) {
		// Events 2, 3 and 4 need a non-null Boolean and event 0 needs a boolean[] of at least two
		// entries. Any other payload fails on the cast or the unboxing.
		switch (eventId) {
			case 2:
			case 3:
				suspended = (Boolean) eventData;
				updateStatus();
			    break;

			case 4:
				// updateStatus assigns animating again from the stored state, so this value lasts
				// only until that call.
				animating = ((Boolean) eventData);
				updateStatus();
				break;

			case 1:
			case 5:
				// Events 1 and 5 only redraw. They do not touch the status label or the BMI
				// marker.
				refreshViews();
			    break;

			case 0:
				// state sync: {suspended, animating}
				boolean[] states = (boolean[]) eventData;
				suspended = states[0];
				animating = states[1];
				updateStatus();
				break;
				
			default:
				break;
		}
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("MainFragment", "onCreate()");
		
		// The application context is taken so that the static field does not hold the activity.
		appContext = this.getActivity().getApplicationContext();

		userSettings = PersonalPrefs.getInstance(appContext);
        stepStore = StepsDatabaseHelper.getInstance(appContext);

        // The fragment instance is kept across configuration changes, so its fields survive while
        // its views are rebuilt here.
        setRetainInstance(true);
		
		View view = inflater.inflate(R.layout.fragment_main, container, false);

		canvasParent = (FrameLayout) view.findViewById(R.id.mf_canvas_parent);

		ringContainer = (LinearLayout) canvasParent.findViewById(R.id.mf_canvas);
		// The ring and graph are created in code and passed this fragment, which they read for the
		// store, the settings and the label views.
		ringView = new StepRingView(this, this.getActivity());
		ringView.setBackgroundColor(Color.WHITE);
		ringContainer.addView(ringView);

        hrGraphParent = (LinearLayout) view.findViewById(R.id.mf_hr_graph_canvas_parent);
        hrGraphContainer = (LinearLayout) hrGraphParent.findViewById(R.id.mf_hr_graph_canvas);
        hrLabels = (LinearLayout) view.findViewById(R.id.mf_grf_hr_lbls);
        graphView = new HeartRateGraphView(this, this.getActivity());
        graphView.setBackgroundColor(Color.WHITE);
        hrGraphContainer.addView(graphView);

        bmiContainer = (LinearLayout) view.findViewById(R.id.mf_bmi_container);

		centerLayout = (LinearLayout) view.findViewById(R.id.mf_canvas_center);
		statusText = (TextView) centerLayout.findViewById(R.id.auto_play_pause_txt);
		stepsText = (TextView) centerLayout.findViewById(R.id.mf_steps);

		calValue = (TextView) view.findViewById(R.id.mf_cal_v);
		calLabel = (TextView) view.findViewById(R.id.mf_cal_lbl);

        distValue = (TextView) view.findViewById(R.id.mf_dist_v);
        distLabel = (TextView) view.findViewById(R.id.mf_dist_lbl);

        hoursValue = (TextView) view.findViewById(R.id.mf_time_h);
        hoursLabel = (TextView) view.findViewById(R.id.mf_time_h_lbl);
        minutesValue = (TextView) view.findViewById(R.id.mf_time_m);
        minutesLabel = (TextView) view.findViewById(R.id.mf_time_m_lbl);

        scaleMid = (TextView) hrGraphParent.findViewById(R.id.mf_grf_scale_mid);
        scaleMax = (TextView) hrGraphParent.findViewById(R.id.mf_grf_scale_max);
        scaleQtrHigh = (TextView) hrGraphParent.findViewById(R.id.mf_grf_scale_qtr_h);
        scaleQtrLow = (TextView) hrGraphParent.findViewById(R.id.mf_grf_scale_qtr_l);

		// Only the ring area is clickable.
		ringContainer.setOnClickListener(new FragmentClickListener(this));
		
		// The alpha goes from 0 to 1 over one second, then reverses and repeats without end, so
		// one fade-out and fade-in cycle takes two seconds.
		blinkAnimation = new AlphaAnimation(0.0f, 1.0f);

		blinkAnimation.setDuration(1000);
		blinkAnimation.setStartOffset(20);
		blinkAnimation.setRepeatMode(Animation.REVERSE);
		blinkAnimation.setRepeatCount(Animation.INFINITE);

        bmiLayout = (RelativeLayout) bmiContainer.findViewById(R.id.mf_bmi_rl);
            // The marker and text are created here but attached only by updateBmi. Their ids are
            // what its RIGHT_OF rules refer to.
            bmiMarker = new ImageView(this.getActivity());
            bmiMarker.setId(R.id.bmi_iv);
            bmiMarker.setImageResource(R.drawable.marker);
            bmiText = new TextView(this.getActivity());
            bmiText.setId(R.id.bmi_txt);
            bmiText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            bmiText.setTextColor(ContextCompat.getColor(MainFragment.appContext, R.color.raf_clr1));

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("MainFragment", "onPause()");
		// Stops event delivery while paused, so onEvent never updates views the user cannot see.
		EventManager.unregister(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("MainFragment", "onResume()");
		
		appContext = this.getActivity().getApplicationContext();
		// Registration comes before counterState is assigned two lines later.
		EventManager.register(this);
        userSettings = PersonalPrefs.getInstance(appContext);
        stepStore = StepsDatabaseHelper.getInstance(appContext);
        counterState = PrefsStore.getInstance(appContext);
		// Dispatched only after counterState is set, so any status update the event triggers can
		// read it.
		ClientEventManager.dispatchEvent(0, null);
        refreshViews();
        // The BMI is placed only on resume, so settings changes appear after the page resumes.
        updateBmi();
	}

	
}
