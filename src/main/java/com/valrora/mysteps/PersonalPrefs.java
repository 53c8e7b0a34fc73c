/*
 * Keeps one process-wide copy of the user's body data, goal, units and reminder settings, stored
 * in the "personal_preferences" SharedPreferences file. The constructor loads the stored values
 * and then derives stride, steps per km, pace factor and calories per step from height, weight and
 * gender. Setters for those three inputs recalculate before saving. Every setter writes all fields
 * back with apply.
 */
package com.valrora.mysteps;

import android.content.Context;
import android.content.SharedPreferences;

public class PersonalPrefs {
	public static short MALE = 1;
	public static short FEMALE = 2;

	/**
	 * The first caller's context is kept for all later reads and writes. MainFragment passes the
	 * application context.
	 */
	private static PersonalPrefs instance = null;
	private double stride;
	private double stepsPerKm;
	private double caloriesPerStep;
	private double paceFactor;
	private float weight = 0f;
	private float height = 0f;
	/**
	 * Any value other than MALE uses the 0.413 stride ratio.
	 */
	private short gender = MALE;
	private boolean metricUnits = false;
	private int goal = 10000;
	private int reminder = 0; 
	private boolean niteReminder = false;
	/**
	 * With the defaults of 23 and 6, the start can be greater than the end.
	 */
	private int niteRemStart = 23;
	private int niteRemEnd = 6;

	private boolean niteInProgress = false;
	
	private Context context;
	
    private PersonalPrefs (Context context) {
    	this.context = context;
    	loadPrefs();
    	// Must follow loadPrefs, since the formulas read the loaded height, weight and gender.
    	recalculate();
    }
    
    public static synchronized PersonalPrefs getInstance(Context context) {
    	if (instance == null) {
    		instance = new PersonalPrefs(context);
    	} 
    	return instance;
    }
    
    /**
     * For a male with height 1.75 and weight 70: stride 0.72625, stepsPerKm 1376.9, paceFactor
     * 0.5229, caloriesPerStep about 0.0601. A height of 0 gives stride 0, stepsPerKm 2000 and
     * paceFactor 0. The default weight of 0 then gives 0.0005 calories per step.
     */
    private void recalculate() {
        stride = height * ((gender == MALE) ? 0.415 : 0.413);
    	
        stepsPerKm = stride > 0 ? (1000/stride) : 2000;
	
    	paceFactor = (3600 * stride)/5000;
	
        caloriesPerStep = ((1 + 1.16845 * weight)/stepsPerKm);     	
    }

    
	/**
	 * The current field values act as defaults for missing keys, so this relies on the field
	 * initializers having already run.
	 */
	private  void loadPrefs() {
		SharedPreferences prefs = context.getSharedPreferences("personal_preferences", Context.MODE_PRIVATE);

		weight = prefs.getFloat("weight", weight);
		height = prefs.getFloat("height", height);
		gender = (short) prefs.getInt("gender", gender);
		metricUnits = prefs.getBoolean("units", metricUnits);
		goal = prefs.getInt("goal", goal);
		reminder = prefs.getInt("reminder", reminder);
		niteReminder = prefs.getBoolean("nite_reminder", niteReminder);
		niteRemStart = prefs.getInt("nite_remstart", niteRemStart);
		niteRemEnd = prefs.getInt("nite_remend", niteRemEnd);
		niteInProgress = prefs.getBoolean("nite_inProgress", niteInProgress);
    }
	
    private void savePrefs() {
        SharedPreferences.Editor editor = context.getSharedPreferences("personal_preferences", Context.MODE_PRIVATE).edit();
        editor.putFloat("weight", weight);
        editor.putFloat("height", height);
        editor.putBoolean("units", metricUnits);
        editor.putInt("goal", goal);
        editor.putInt("gender", gender);
        editor.putInt("reminder", reminder);
        editor.putBoolean("nite_reminder", niteReminder);
        editor.putInt("nite_remstart", niteRemStart);
        editor.putInt("nite_remend", niteRemEnd);
        editor.putBoolean("nite_inProgress", niteInProgress);
        // apply writes in the background. The fields are already updated, so getters see new
        // values straight away.
        editor.apply();
    }
    
    public double getWeight() {
		return weight;
	}

	public void setHeight(float height) {
		this.height = height;
        recalculate();
        savePrefs();
	}

	/**
	 * The goal, units, reminder and night settings do not feed the derived factors, so their
	 * setters skip recalculate.
	 */
	public void setGoal(int goal) {
		this.goal = goal;
        savePrefs();
	}

	public void setNiteWindow(int start, int end) {
		this.niteRemStart = start;
		this.niteRemEnd = end;
        savePrefs();
	}

	public void setGender(short gender) {
		this.gender = gender;
        recalculate();
        savePrefs();
	}

	public void setMetricUnits(boolean isMetric) {
		this.metricUnits = isMetric;
        savePrefs();
	}


	/**
	 * Uses the same formulas as recalculate on the arguments without changing any field. It
	 * returns {stride, stepsPerKm, paceFactor, caloriesPerStep} in that order.
	 */
	public double[] computeFactors (short gender, double height, double weight) {
		double stride = height * ((gender == MALE) ? 0.415 : 0.413);
		      
        double stepsPerKm = ((stride > 0) ? 1000/stride : 2000);
    	      
        double paceFactor = (3600 * stride)/5000;
    	      
        double caloriesPerStep = ((1 + 1.16845 * weight)/stepsPerKm);     	
		
    	double[] vals = {stride, stepsPerKm, paceFactor, caloriesPerStep};
    	return vals;
	}
	
	public double getHeight() {
		return height;
	}
	

	public void setWeight(float weight) {
		this.weight = weight;
        recalculate();
        savePrefs();
	}

	public void setReminder(int reminder) {
		this.reminder = reminder;
        savePrefs();
	}

	public void setNiteReminder(boolean niteReminder) {
		this.niteReminder = niteReminder;
        savePrefs();
	}

	public short getGender() {
		return gender;
	}

	public void setNiteInProgress(boolean niteInProgress) {
		// Saves only when the value actually changes, so repeated calls with the same flag do not
		// rewrite the file.
		if (this.niteInProgress != niteInProgress) {
			this.niteInProgress = niteInProgress;
			savePrefs();
		}
	}

	public boolean isMetricUnits() {
		return metricUnits;
	}


	public int getGoal() {
		return goal;
	}


	public double getStride() {
		return stride;
	}


	public double getCaloriesPerStep() {
		return caloriesPerStep;
	}

	public double getPaceFactor() {
		return paceFactor;
	}

	public int getReminder() {
		return reminder;
	}

	public boolean isNiteReminder() {
		return niteReminder;
	}

	public int[] getNiteWindow() {
		// A new array is returned on each call, so a caller changing it does not affect the stored
		// window.
		return new int[] {niteRemStart, niteRemEnd};
	}

	public boolean isNiteInProgress() {
		return niteInProgress;
	}

}
