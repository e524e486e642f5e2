/*
 * Holds a fixed year range and a current year for the time control.
 */
package com.almeza.common.map;

public class SimpleTimeConfig implements TimeControlView.TimeConfigInterface{
	
	private int start=0;
	private int end=0;
	private int current=0;
	

	
	public void setCurrent(int current) {
		// The current year is clamped into the range: with start 2000 and end 2010, setting 2015
		// stores 2010 and 1990 stores 2000.
		this.current = Math.min(Math.max(current, start), end);
	}



	public SimpleTimeConfig(final int start,final int end, final int current)
	{
		this.start=start;
		this.end=end;
		// This runs after start and end are assigned, because the clamp reads them.
		this.setCurrent(current);
	}
	

	@Override	
	public int getStartYear() {
		return this.start;
	}


	@Override
	public int getEndYear() {
		return this.end;
	}


	@Override
	public int getCurrentYear() {
		return this.current;
	}

}
