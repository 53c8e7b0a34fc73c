/*
 * Holds four floats that setValues fills together; getValues hands out the same array rather than
 * a copy, so a caller keeping it sees later setValues calls.
 */
package com.valrora.mysteps;

public class ChartState {
	final ChartFragment fragment;
	
	private float[] values;
	public ChartState(ChartFragment f) {
		super();
		this.fragment = f;
		values = new float[4];
	}
	
	public void setValues(float xmin, float ymin, float xmax, float ymax) {
		values[0] = xmin;
		values[1] = ymin;
		values[2] = xmax;
		values[3] = ymax;
	}
	
	public float[] getValues() {
		return values;
	}
	
	public float getFirstValue() {
		return values[0];
	}
}
