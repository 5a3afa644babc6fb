package ru.garmelix.android.nimble_bubbles_lite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

//Класс анимации пузыря
/*
 * Анимация начинается сразу при создании,
 * playing показывает, проигрывается ли она еще
 */
class BubbleAnimation {
	public boolean playing = false;
	
	public float posX = -250, posY = -250;
	
	private long lastTick = 0;
	private int frames = 0;
	
	public Bitmap[] images;

	public int delay = 70;
	public int frame = 0;
	
	public BubbleAnimation(Bitmap[] _images, float _posX, float _posY, int frameDelay) {
		images = _images;
		
		posX = _posX;
		posY = _posY;
		
		delay = frameDelay;
		frames = images.length;
		lastTick = System.currentTimeMillis();
		
		playing = true;
	}
	
	/**
	 * Advances at most one frame per call, however long the gap since the last tick.
	 */
	public Bitmap getImage() {
		if (playing)						//Если анимация еще проигрывается
			if ((System.currentTimeMillis()-lastTick) >= delay) { //Если фрейм прошел задержку
				lastTick = System.currentTimeMillis();
				frame++;
			}
		
		//Если анимация прошла все фреймы
		if ((frame+1) >= frames)
			playing = false;
		
		return images[frame];
	}
	
	public void show(Canvas cScr) {
		cScr.drawBitmap(getImage(), posX, posY, null);
	}
}
