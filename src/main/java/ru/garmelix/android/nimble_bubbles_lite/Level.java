/*
 * Declares what each game level provides to GameManager: its number, bubble counts, speed,
 * background asset, info text and special bubbles, plus drawing behind and in front of the bubbles
 * and freeing its bitmaps.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.graphics.Canvas;

interface Level {
	/**
	 * Fields in an interface are implicitly public static final, so these are shared constants,
	 * not per-level state; each level returns its own values through the getters.
	 */
	int number = 0;
	int bubbles = 0;
	int must = 0;
	float speed = 1;
	int[] special = new int[4];
	String background = null;
	String info = null;
	
	public int getNumber();
	public int getBubbles();
	public int getMustBubbles();
	public float getSpeed();
	public String getBackground();
	public int[] getSpecialBubbles();
	public String getInfo();
	
	void animationBefore(Canvas canvas, int layoutW, int layoutH, int diffPrc);
	void animationAfter(Canvas canvas, int layoutW, int layoutH, int diffPrc);
	void recycleBitmaps();
}
