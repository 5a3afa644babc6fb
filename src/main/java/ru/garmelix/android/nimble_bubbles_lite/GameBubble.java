/*
 * Models one bubble rising through the layout. The constructor places it at a random x and the
 * given y, then picks a random sideways direction and stretch length. nextPos, called once per
 * step, moves it up by a random amount scaled by its speed and the level speed, and lets it drift
 * sideways and turn at the edges. Once the bubble leaves the top edge it counts as missed. burst
 * or miss records the end position and parks it off-screen. The shared Bubbles object supplies
 * images and counters.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.graphics.Bitmap;

import java.util.Random;

class GameBubble {
	public int id = 0;
	
	private Random rand = new Random();
	
	public int type = 0;
	public BubbleAnimation bursting = null;
	public BubbleAnimation touched = null;
	public BubbleScore score = null;
	public int touchAmount = 0;
	public boolean required = true;
	public boolean notRequired = false;
	
	public boolean missed = false;
	public boolean bursted = false;
	
	// Position vars
	private int layoutW = 1;
	
	public float startPosY = 0F;
	public float startPosX = 0F;
	public float endPosY = 0F;
	public float endPosX = 0F;
	public float posX = 0F;
	public float posY = 0F;
	/**
	 * Fixed at -imgH, so the bubble is missed once posY reaches -imgH, that is, when the whole
	 * image is above the top edge.
	 */
	private int lastPosY = 0;

	// Moving vars
	private int wayLength = 0;
	private int currentWayLength = 0;
	private int direction = 0;
	private int speed = 1;

	// Sprite vars
	public int imgW = 80;
	public int imgH = 80;
	public int img;
	
	// Level settings
	private float levelSpeed;

	public GameBubble(int bubbleId, int bubbleType, int layoutWidth, int layoutHeight, int positionY, float bubblesSpeed, int bubbleSize) {
		id = bubbleId;
		type = bubbleType;
		layoutW = layoutWidth;
		img = bubbleType;
		imgW = bubbleSize;
		imgH = bubbleSize;
		// A zero or negative level speed is replaced by 1.
		levelSpeed = (bubblesSpeed > 0F) ? bubblesSpeed : 1F;
		
		lastPosY = -imgH;
		posY = startPosY = positionY;
		// layoutWidth - imgW must exceed 1, or nextInt gets a non-positive bound and throws. For
		// example, width 480 and size 80 give x from 1 to 398.
		posX = startPosX = rand(1, layoutWidth - imgW);
		
		newDir();
		newWay();
	}
	
	private void newWay() {
		currentWayLength = 0;
		// Stretch length is 50 to 299 steps and speed is 1 or 2, because the upper bound of rand
		// is exclusive.
		wayLength = rand(50, 300);
		speed = rand(1, 3);
	}
	
	private void newDir() {
		// nextInt(10) > 5 holds for 6 to 9, so right is chosen 4 times in 10 and left otherwise.
		direction = (rand.nextInt(10) > 5) ? 1 : -1;
	}
	
	public Bitmap getImage(Bubbles b) {
		if (touched != null && touched.playing) {
			return touched.getImage();
		} else {
			return b.getImage(img);
		}
	}
	
	public void nextPos(Bubbles b) { // Calculate next bubble position
		
		if (!missed && !bursted) {
			if (lastPosY >= posY) {
				endPosX = posX;
				endPosY = posY;
				posX = -300F;
				posY = -300F;
				miss(b);				
			} else {
				if (posX <= 0F) {
					// At an edge the direction becomes inward or 0 (straight up). It is re-rolled
					// on every step while the bubble stays at that edge.
					direction = (rand.nextInt(10) > 5) ? 1 : 0;
				} else if (posX >= layoutW - imgW) {
					direction = (rand.nextInt(10) > 5) ? -1 : 0;
				} else if (currentWayLength >= wayLength) {
					newWay();
					newDir();
				}
				// The sideways step is 0 to 2 pixels.
				posX += (direction != 0) ? direction * rand(0, 3) : 0;
				// The upward step is rand(1,3) times speed times levelSpeed, e.g. 2 * 2 * 1.5 = 6.
				posY += -1F * rand(1, 3) * speed * levelSpeed;
				currentWayLength++;
			}
		}
		
	}
	
	public boolean checkTouch(int x, int y) {
		// An inclusive box the size of the image, measured from the top-left corner.
		return (x >= posX && x <= posX + imgW && y >= posY && y <= posY + imgH);
	}
	
	public boolean checkMove(int x, int y) {
		return (x >= posX && x <= posX + imgW && y >= posY && y <= posY + imgH);
	}
	
	public void burst() {
		// A missed bubble cannot also be burst.
		if (!missed) {
			endPosX = posX;
			endPosY = posY;
			
			posX = -200F;
			posY = -200F;
			bursted = true;			
		}
	}
		
	private void miss(Bubbles b) {
		missed = true;
		b.mMissedBubbles++;
		
		// mMissedBubbles grows for every type. Only types other than bomb, time and the two score
		// bubbles also pass -1 to refreshBubblesStats.
		if (type != Bubbles.BOMB_BUBBLE && type != Bubbles.TIME_BUBBLE
				&& type != Bubbles.SCORE_BUBBLE_500 && type != Bubbles.SCORE_BUBBLE_1000) {
			b.refreshBubblesStats(0, -1, 0, 0);
		}
		
	}
	
	private int rand(int s, int e) {
		// Returns s to e-1, so e must be greater than s.
		return rand.nextInt(e - s) + s;
	}
	
}
