/*
 * Contract for objects that can be told to ignore or accept touches.
 */
package com.almeza.edstats.activity;

public interface ITouchHandler {
	void setIgnoreTouch(boolean flag);
}
