package ru.garmelix.android.nimble_bubbles_lite;

import android.graphics.Bitmap;

import java.util.Random;

//Класс пузыря
//Сам задает свои движения
/*Параметры:
 * img - изображение пузыря
 * startPosX - изначальная позиция пузыря по оси X
 * startPosY - изначальная позиция пузыря по оси Y
 * posX - текущая позиция пузыря по оси X
 * posY - текущая позиция пузыря по оси Y
 * lastPos - если пузырь доходит до этой позиции по оси Y, он уходит за верхнюю границу экрана
 * endPosX - позиция пузыря по оси X, когда он находится за пределами видимости экрана
 * endPosY - позиция пузыря по оси Y, когда он находится за пределами видимости экрана
 * dir - направление движения по оси X (1/-1)
 * speed - скорость
 * repeat - должен ли пузырь повторяться когда дойдет до границы
 * stepsCount - количество шагов до смены направления движения
 * steps - текущий шаг
 * missed - флаг, который устанавливается когда пузырь переходит верхнюю границу экрана
  */
class Bubble {
	public Bitmap img;
	public int posX, posY, startPosX, startPosY, lastPos;
	public int endPosX, endPosY;
	private boolean repeat = false;
	public int dir;
	public int speed;
	
	public boolean missed = false;
	
	public int stepsCount;
	public int steps;
	
	private Random rand = new Random();
	
	public Bubble(Bitmap _img, int layoutW, int layoutH, int startPosS, int startPosE, boolean _repeat) {
		img = _img;
		repeat = _repeat;
		// Spawn height is picked in [startPosS, startPosE) and shifted by layoutH, so the bubble
		// starts below the bottom edge; startPosE must exceed startPosS or nextInt throws.
		posY = rand(startPosS, startPosE);
		posY += layoutH;

		startPosY = posY;

		// Keeps the whole image inside the width; a layout narrower than or equal to the image
		// width makes the range empty and nextInt throws.
		posX = rand(0, layoutW-img.getWidth());
		startPosX = posX;

		// The bubble counts as gone only once its bottom has passed the top edge, e.g. an 80 px
		// image ends at y <= -80.
		lastPos = 0-img.getHeight();

		newWay();
	}
	
	private int rand(int start, int end) {
		// Half-open range [start, end); end must be greater than start, so rand(0, 3) yields 0..2.
		return rand.nextInt(end-start)+start;
	}
	
	private int randDir() {
		// Values 6..9 give 1 and 0..5 give -1, so the bubble drifts left slightly more often (6 in
		// 10).
		return rand.nextInt(10)>5?1:-1;
	}
	
	public void nextPos() {
		// The exit position is saved before a repeat resets posY, so callers can still draw
		// effects where the bubble left.
		if (lastPos>=posY) {
			endPosX = posX;
			endPosY = posY;
			
			if (repeat) {
				posY = startPosY;
				
				newWay();
			} else 
				missed = true;
		} else {
			if (steps>=stepsCount) {
				newWay();
			} else if (!missed) {
				posX = posX+(rand(0, 3)*dir);
				// Y decreases each step by 1..2 times speed (speed 1..2), so a step rises 1 to 4
				// px.
				posY = posY+(-(rand(1,3))*speed);
				
				steps++;
			}
		}
	}

	private void newWay() {
		// A new path lasts 50..299 steps before direction and speed are picked again.
		stepsCount = rand(50,300);
		steps = 0;
		
		dir = randDir();
		speed = rand(1,3);
	}
}
