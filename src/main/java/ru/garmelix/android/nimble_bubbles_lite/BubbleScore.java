package ru.garmelix.android.nimble_bubbles_lite;

import android.graphics.Canvas;
import android.graphics.Paint;

//Класс для показа очков поверх пузыря
class BubbleScore {
	//Цвета текста в формате ARGB
	public static final int[] COLOR_BLACK = {255, 35,  35,  35};
	public static final int[] COLOR_WHITE = {255, 245, 245, 245};
	public static final int[] COLOR_GREY  = {255, 230, 230, 230};
	public static final int[] COLOR_RED   = {255, 150,   0,   0};
	public static final int[] COLOR_GREEN = {255,  20, 175,   0};
	public static final int[] COLOR_BLUE  = {255,   0,  50, 180};
	public static final int[] COLOR_MARINE= {255,   0, 180, 180};

	
	private String scoreText = null;
	private float posX = -100, posY = -100;
	
	private Paint paint;
	
	public boolean showed = false;
	private int time = 700;
	private long lastTime = 0;
	
	/**
	 * _pos is the bubble's top-left corner and _layoutSize is {width, height}; the text sits 20 px
	 * right of the bubble.
	 */
	public BubbleScore(String _text, int[] _textColor, int[] _layoutSize, float[] _pos, Paint _basePaint) {
		scoreText = _text;
		
		posX = _pos[0]+20; //Смещение текста относительно пузыря
		// Within 35 px of the top the text drops 80 px below the position; otherwise it sits 5 px
		// above.
		if (_pos[1]<=35)
			posY = _pos[1]+80;
		else
			posY = _pos[1]-5;
		
		paint = new Paint();
		// The base paint is copied so that changing the colour leaves the shared score paint
		// alone.
		paint.set(_basePaint);
		paint.setARGB(_textColor[0], _textColor[1], _textColor[2], _textColor[3]);
		
		lastTime = System.currentTimeMillis();
	}
	
	/**
	 * After 700 ms the text is no longer drawn and the paint is released; callers must stop
	 * calling once showed is true, since a later call past the time would reset a null paint.
	 */
	public void show(Canvas cScr) {
		if ((System.currentTimeMillis()-lastTime)>=time) {
			showed = true;
			
			paint.reset();
			paint = null;
		} else
			cScr.drawText(scoreText, posX, posY, paint);
	}
}
