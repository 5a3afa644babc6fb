/*
 * Holds the state of one bubble-game level: it loads and scales the shared bitmaps, builds every
 * bubble of a level, hands them out in groups of up to 100, and applies the scoring and counting
 * rules when a bubble is touched or burst. restart or createGameBubbles fills mAllGameBubbles from
 * a Level, and updateGameBubbles copies the current slice into mGameBubbles. Each burst method
 * calls refreshBubblesStats, which updates the counters, sets mEndGame and loads the next slice
 * once enough bubbles are burst or missed. The per-type methods also attach a BubbleScore label, a
 * BubbleAnimation and a sound to the GameBubble. The bitmaps are static, so every instance shares
 * them and each new one replaces them.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Random;
import java.util.Vector;

/*TYPES OF BUBBLES*/
/*
 * 0	-- Simple Bubble 		-- 10
 * 1	-- Bomb Bubble  		-- x2 for bubbles in BOMB_RADIUS
 * 2	-- Elastic Bubble 		-- 30
 * 3	-- Glassy Bubble 		-- Breaks after 3 touches
 * 4	-- Time Bubble 			-- 50
 * 
 * 5	-- Show 500 points		-- 
 * 6	-- Show 1000 points		-- 
 */

//Главный класс содержащий все данные пузырей
public class Bubbles extends Thread {	
	/**
	 * Bubble type codes 0 to 6 double as indices into mBubblesImages, and createGameBubbles sets
	 * both type and img from the same number.
	 */
	public static final int SIMPLE_BUBBLE = 0;
	public static final int BOMB_BUBBLE = 1;
	public static final int ELASTIC_BUBBLE = 2;
	public static final int GLASS_BUBBLE = 3;
	public static final int TIME_BUBBLE = 4;
	
	public static final int SCORE_BUBBLE_500 = 5;
	public static final int SCORE_BUBBLE_1000 = 6;

	/**
	 * These are image indices only, never bubble types; glassBubbleTouch switches a glass bubble's
	 * img between them to show cracks.
	 */
	public static final int GLASS_BUBBLE_BREAK_1 = 7;
	public static final int GLASS_BUBBLE_BREAK_2 = 8;
		
	/**
	 * Per-frame delays in milliseconds, passed to BubbleAnimation as frameDelay.
	 */
	public static final int SIMPLE_BURSTING_DELAY = 60;	//ms
	public static final int ELASTIC_BURSTING_DELAY = 60;//ms
	public static final int BOMB_EXPLOSION_DELAY = 20;	//ms
	
	public static final int ELASTIC_TOUCHED_DELAY = 100;//ms
	
	//Буфер пузырей
	private static final int BUBBLES_IN_GROUP = 100;
	/**
	 * Every bubble of the level, in spawn order: the regular count plus the extra bomb, time and
	 * score bubbles.
	 */
	private GameBubble mAllGameBubbles[];
	/**
	 * The slice of mAllGameBubbles currently in play; updateGameBubbles replaces it with a new
	 * Vector each time.
	 */
	public Vector<GameBubble> mGameBubbles;
	
	private Random mRand = new Random();		//Для определения случайной позиции пузыря
	public int mLayoutW = 1;					//Ширина экрана (Нужна для дальнйших расчетов)
	public int mLayoutH = 1;					//Высота экрана (Нужна для дальнйших расчетов)
	/**
	 * Index of the next group to load; after the first updateGameBubbles it equals the number of
	 * groups already loaded.
	 */
	private int mBubblesGroup = 0;				//Номер текущей группы пузырей
	
	private Paint mScorePaint;					//Шрифт для показа очков над пузырем
	
	public int mScores = 0;						//Очки
	public int mAllBubbles = 0;					//Всего пузырей
	/**
	 * Bubbles that must still be burst; refreshBubblesStats lowers it only while it is above zero,
	 * so it stops at 0.
	 */
	public int mMustBubbles = 0;				//Обязательно нужно лопнуть
	public int mBurstedBubbles = 0;				//Лопнувшие пузыри
	public int mMissedBubbles = 0;				//Пропущеные пузыри
	public boolean mEndGame = false;			//Конец игры
	/**
	 * Set once the slice reaching the end of mAllGameBubbles is loaded, after which
	 * updateGameBubbles does nothing.
	 */
	private boolean mEndGroup = false;			//Конец группы
	private int mDiff = 0;
	
	/**
	 * Counts bursts of bomb, time and score bubbles, which do not lower mAllBubbles.
	 */
	public int mNotRequiredBubbles = 0;
	
	/**
	 * Static, so each new instance sets it again from its base of 200 and then scales it by
	 * diffPercent.
	 */
	public static int BOMB_RADIUS = 200;		//Радиус детонации бомбы
	private static Bitmap[] mBubblesImages;					//ВСе содержимое пузырей
	private static Bitmap[] mSimpleBubbleBursting;			//Лопание простого пузыря
	private static Bitmap[] mBombBubbleExplosion;			//Взрыв бомбы
	private static Bitmap[] mElasticBubbleDistortion;		//Искажение упругого пузыря
	private static Bitmap[] mElasticBubbleBursting;			//Лопание упругого пузыря
	
	public BubblesSounds mBubblesSounds;
	
	public Resources mRes;						//Для получения изображений и текста из ресурсов
	
	public Bubbles(Context context ,Resources res, int layoutW, int layoutH, int diff) {
		mDiff = diff;
		
		int staticBubbleSize = 80;		//Базовый размер пузыря
		int staticBombSize = 150;		//Базовый размер взрыва бомбы	
		// Reset before scaling so repeated construction does not compound the scaling on the
		// static value.
		BOMB_RADIUS = 200;
		if (diff>0) {
			BOMB_RADIUS = Functions.diffPercent(BOMB_RADIUS, diff);
			
			staticBubbleSize = Functions.diffPercent(staticBubbleSize, diff);
			staticBombSize = Functions.diffPercent(staticBombSize, diff);
		}
		
		// Sized 9 to hold one image for each code from SIMPLE_BUBBLE (0) through
		// GLASS_BUBBLE_BREAK_2 (8).
		mBubblesImages = new Bitmap[9];
		mSimpleBubbleBursting = new Bitmap[4];
		mBombBubbleExplosion = new Bitmap[10];
		mElasticBubbleDistortion = new Bitmap[5];
		mElasticBubbleBursting = new Bitmap[3];
		
		mBubblesSounds = new BubblesSounds(context);
		
		mRes = res;
		mLayoutW = layoutW;
		mLayoutH = layoutH;
		
		//Загружаем все пузыри которые могут быть (включая все анимации)
		//именно в том порядке в котором и объявлены какие пузыри бывают
		
		mBubblesImages[SIMPLE_BUBBLE] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.simple_bubble),
				staticBubbleSize, staticBubbleSize);
		
		mBubblesImages[BOMB_BUBBLE] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.bomb_bubble),
				staticBubbleSize, staticBubbleSize);
		
		mBubblesImages[ELASTIC_BUBBLE] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.elastic_bubble),
				staticBubbleSize, staticBubbleSize);
		
		mBubblesImages[GLASS_BUBBLE] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.glass_bubble),
				staticBubbleSize, staticBubbleSize);
		
		mBubblesImages[TIME_BUBBLE] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.time_bubble),
				staticBubbleSize, staticBubbleSize);
		
		mBubblesImages[SCORE_BUBBLE_500] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.score_bubble_500),
				staticBubbleSize, staticBubbleSize);
		
		mBubblesImages[SCORE_BUBBLE_1000] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.score_bubble_1000),
				staticBubbleSize, staticBubbleSize);
		
		mBubblesImages[GLASS_BUBBLE_BREAK_1] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.glass_bubble_break_1),
				staticBubbleSize, staticBubbleSize);
		
		mBubblesImages[GLASS_BUBBLE_BREAK_2] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.glass_bubble_break_2),
				staticBubbleSize, staticBubbleSize);
		
		//Анимации
		mSimpleBubbleBursting[0] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.simple_bubble_bursting_1),
				staticBubbleSize, staticBubbleSize);
		
		mSimpleBubbleBursting[1] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.simple_bubble_bursting_2),
				staticBubbleSize, staticBubbleSize);
		
		mSimpleBubbleBursting[2] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.simple_bubble_bursting_3),
				staticBubbleSize, staticBubbleSize);
		
		mSimpleBubbleBursting[3] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.simple_bubble_bursting_4),
				staticBubbleSize, staticBubbleSize);
		
		mBombBubbleExplosion[0] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.bomb_bubble_explosion_1),
				staticBombSize, staticBombSize);
		
		mBombBubbleExplosion[1] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.bomb_bubble_explosion_2),
				staticBombSize, staticBombSize);
		
		mBombBubbleExplosion[2] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.bomb_bubble_explosion_3),
				staticBombSize, staticBombSize);
		
		mBombBubbleExplosion[3] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.bomb_bubble_explosion_4),
				staticBombSize, staticBombSize);
		
		mBombBubbleExplosion[4] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.bomb_bubble_explosion_5),
				staticBombSize, staticBombSize);
		
		mBombBubbleExplosion[5] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.bomb_bubble_explosion_6),
				staticBombSize, staticBombSize);
		
		mBombBubbleExplosion[6] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.bomb_bubble_explosion_7),
				staticBombSize, staticBombSize);
		
		mBombBubbleExplosion[7] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.bomb_bubble_explosion_8),
				staticBombSize, staticBombSize);
		
		mBombBubbleExplosion[8] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.bomb_bubble_explosion_9),
				staticBombSize, staticBombSize);
		
		mBombBubbleExplosion[9] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.bomb_bubble_explosion_10),
				staticBombSize, staticBombSize);
		
		// The five distortion frames reuse images 1, 2, 3, 2, 1, so the elastic wobble plays
		// forward and then back.
		mElasticBubbleDistortion[0] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.elastic_bubble_distortion_1),
				staticBubbleSize, staticBubbleSize);
		
		mElasticBubbleDistortion[1] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.elastic_bubble_distortion_2),
				staticBubbleSize, staticBubbleSize);
		
		mElasticBubbleDistortion[2] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.elastic_bubble_distortion_3),
				staticBubbleSize, staticBubbleSize);
		
		mElasticBubbleDistortion[3] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.elastic_bubble_distortion_2),
				staticBubbleSize, staticBubbleSize);
		
		mElasticBubbleDistortion[4] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.elastic_bubble_distortion_1),
				staticBubbleSize, staticBubbleSize);
		
		mElasticBubbleBursting[0] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.elastic_bubble_bursting_1),
				staticBubbleSize, staticBubbleSize);
		
		mElasticBubbleBursting[1] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.elastic_bubble_bursting_2),
				staticBubbleSize, staticBubbleSize);
		
		mElasticBubbleBursting[2] = Functions.resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.elastic_bubble_bursting_3),
				staticBubbleSize, staticBubbleSize);
	}
	
	/**
	 * The group counter and mEndGroup must be reset before createGameBubbles, because
	 * updateGameBubbles slices by mBubblesGroup and skips all work while mEndGroup is true.
	 */
	public void restart(Level lev) {
		//Устанавливаем начальные параметры
		mEndGame = false;
		mEndGroup = false;
		mBubblesGroup = 0;
		mAllBubbles = 0;
		mMustBubbles = 0;
		mAllGameBubbles = null;
		mBurstedBubbles = 0;
		mMissedBubbles = 0;
		mNotRequiredBubbles = 0;
		mScores = 0;
		
		createGameBubbles(lev);
	}
	
	/**
	 * Every burst method passes mScorePaint to a BubbleScore, which copies it, so this must run
	 * before the first bubble is scored.
	 */
	public void createScorePaint(Typeface font) {
		mScorePaint = new Paint();
		mScorePaint.setAntiAlias(true);		//Делаем антиалайзинг
		mScorePaint.setTextSize(Functions.diffPercent(30, mDiff));//Размер текста
		mScorePaint.setTypeface(font);//Задаем шрифт
	}
	
	public void createGameBubbles(Level lev) {
		
		mAllBubbles = lev.getBubbles();
		// The array is indexed by type minus one, so [0] is bombs, [3] time, [4] 500-point and [5]
		// 1000-point bubbles. Only these four add slots beyond getBubbles(); elastic ([1]) and
		// glass ([2]) bubbles replace regular ones.
		int bubbleTypes[] = lev.getSpecialBubbles();
		
		//Делаем все пузыри которые могут быть и создаем их вектор
		//Индекс в bubbleTypes на единицу меньше типа пузыря
		int allLevelBubbles = mAllBubbles+bubbleTypes[0]
		                        +bubbleTypes[3]
		                        +bubbleTypes[4]
		                        +bubbleTypes[5];
		mMustBubbles = lev.getMustBubbles();
		mAllGameBubbles = new GameBubble[allLevelBubbles];
		
		int startGroup = 20;		//Базовый отступ между пузырями
		
		int bubbleType = Bubbles.SIMPLE_BUBBLE;
		
		int groupNumber = 0;
		for (int i=0; i<allLevelBubbles; i++) {
			int bubblePos;
			// Each group of 100 starts 20 to 69 px below the screen, and each following bubble is
			// placed 20 to 99 px below the previous one's startPosY, so every group forms its own
			// column of spaced bubbles.
			if (groupNumber==0)
				bubblePos = mLayoutH+rand(startGroup, startGroup*3+10);
			else
				bubblePos = (int)(mAllGameBubbles[i-1].startPosY
							 +rand(startGroup, startGroup*5));

			mAllGameBubbles[i] = new GameBubble(i, bubbleType, 
					mLayoutW, mLayoutH, bubblePos, lev.getSpeed(), mBubblesImages[bubbleType].getWidth());
			
			++groupNumber;
			if (groupNumber>=Bubbles.BUBBLES_IN_GROUP)
				groupNumber = 0;
		}	
		
		//Разбрасываем бонусные пузыри по уровню
		for (int i=0; i<bubbleTypes.length; i++)
			for (int i2=0; i2<bubbleTypes[i]; i2++) {
				// Slots are spread evenly: each special bubble lands in its own stride of the
				// array. With 200 bubbles and 2 bombs the stride is 100, so the first goes to
				// 1..99 and the second to 100..199. Slot 0 is skipped for the first one, and a
				// later type can overwrite a slot an earlier type already took.
				int bubblesInGroup = allLevelBubbles/bubbleTypes[i];
				int pos = rand(i2==0?1:(bubblesInGroup*i2), (i2+1)*bubblesInGroup);
				
				mAllGameBubbles[pos].type = i+1;
				mAllGameBubbles[pos].img = i+1;
			}
		
		updateGameBubbles();
	}
	
	public void updateGameBubbles() {
		if (!mEndGroup) {
			mGameBubbles = new Vector<GameBubble>();
			
			//Разделяем массив на куски и работаем только с ними
			int startBubble = (mBubblesGroup==0?0:(mBubblesGroup*Bubbles.BUBBLES_IN_GROUP));
			// The last group takes everything up to the end of the array, including the extra
			// special bubbles; otherwise the group is a full 100, or what the array still holds.
			int endBubble = (mBubblesGroup*Bubbles.BUBBLES_IN_GROUP)+1>mAllBubbles?mAllGameBubbles.length:Math.min((mBubblesGroup+1)*Bubbles.BUBBLES_IN_GROUP, mAllGameBubbles.length);
			// Marks the final slice so later calls from refreshBubblesStats do nothing.
			if (endBubble==mAllGameBubbles.length)
				mEndGroup = true;
			
			//Заносим пузыри в наш вектор (или по сути массив)
			for (int i=startBubble; i<endBubble; i++)
				mGameBubbles.add(mAllGameBubbles[i]);
			
			++mBubblesGroup;
		}
	}
	
	public Vector<GameBubble> getBubbles() {
		return mGameBubbles;
	}
	
	/**
	 * Type 0 gives the score, 1 the bubbles still remaining and 2 how many of those may still be
	 * missed; negative results are clamped to 0.
	 */
	public int getBubblesStats(int type) {
		int ret = 0;
		switch(type) {
			case 0:
				ret = mScores;
				break;
			case 1:
				ret = mAllBubbles;
				break;
			case 2:
				ret = mAllBubbles-mMustBubbles;
				break;
		}
		if (ret<0)
			ret = 0;
		
		return ret;
	}
	
	/**
	 * The arguments are deltas, so callers pass negative counts to lower the remaining and
	 * required totals.
	 */
	public void refreshBubblesStats(int scores, int allBubbles, int mustBubbles, int burstBubbles) {
		mScores = mScores+scores;
		mAllBubbles = mAllBubbles+allBubbles;
		
		if (mMustBubbles>0)
			mMustBubbles = mMustBubbles+mustBubbles;
		
		mBurstedBubbles = mBurstedBubbles+burstBubbles;
		
		// The game ends when no bubbles remain, or when fewer remain than must still be burst.
		// With 5 left and 6 required, even bursting all of them cannot meet the goal.
		if (mAllBubbles<=0) {
			mEndGame = true;
		}
		
		if (mAllBubbles<mMustBubbles)
			mEndGame = true;

		// Loads the next slice once missed plus burst bubbles reach the size of all groups loaded
		// so far. For example, after the first group mBubblesGroup is 1, so the 100th burst or
		// miss loads bubbles 100 to 199.
		if ((mMissedBubbles+mBurstedBubbles)>=(mBubblesGroup*Bubbles.BUBBLES_IN_GROUP))
			updateGameBubbles();
	}
	
	/*
	 * РЕАЛИЗАЦИЯ ШАРОВ
	 */
	
	//Простой пузырь
	public void simpleBubbleBurst(GameBubble bubble) {
		refreshBubblesStats(10, -1, -1, 1);
		
		// The label uses posX/posY before burst(), while the animation below is built after
		// burst() and reads endPosX/endPosY.
		bubble.score = new BubbleScore("10", BubbleScore.COLOR_WHITE, 
				new int[] {mLayoutW, mLayoutH}, new float[]{bubble.posX, bubble.posY}, mScorePaint);
		
		bubble.burst();
		bubble.bursting = new BubbleAnimation(mSimpleBubbleBursting, bubble.endPosX, bubble.endPosY, SIMPLE_BURSTING_DELAY);
		
		mBubblesSounds.play(BubblesSounds.SIMPLE_BURSTING);
	}
	
	//Бомба
	public void bombBubbleDetonate(GameBubble bubble) {
		// The bomb does not lower the remaining or required counts itself; it adds one burst that
		// is counted in mNotRequiredBubbles, as time and score bubbles are, and doubles the points of
		// the bubbles it hits.
		bubble.burst();
		mNotRequiredBubbles++;
		int bonusScores = 0;
		
		float posX = bubble.endPosX;
		float posY = bubble.endPosY;
		
		// Moves from the bubble's top-left corner to its centre, so the blast square and the
		// explosion are centred on the bomb.
		posX += bubble.imgW/2;
		posY += bubble.imgH/2;
		
		// The blast area is a square with sides of 2*BOMB_RADIUS, and a bubble counts as hit when
		// its top-left corner lies inside it.
		float startPosX = posX-Bubbles.BOMB_RADIUS;
		float startPosY = posY-Bubbles.BOMB_RADIUS;
		
		float endPosX = posX+Bubbles.BOMB_RADIUS;
		float endPosY = posY+Bubbles.BOMB_RADIUS;
		
		// Offset by half the first explosion frame so the larger explosion image is centred on the
		// bomb.
		bubble.bursting = new BubbleAnimation(Bubbles.mBombBubbleExplosion, 
				posX-Bubbles.mBombBubbleExplosion[0].getWidth()/2, posY-Bubbles.mBombBubbleExplosion[0].getHeight()/2, BOMB_EXPLOSION_DELAY);
		
		mBubblesSounds.play(BubblesSounds.BOMB_EXPLOSION);
		
		// Only the loaded group is checked. If a nested refresh swaps mGameBubbles for the next
		// group, this loop keeps walking the vector it started with.
		for (GameBubble ball:mGameBubbles) {
			if (!ball.bursted&&!ball.missed)	//Если пузырь активный
				if (ball.posX>=startPosX&&ball.posX<=endPosX)
					if (ball.posY>=startPosY&&ball.posY<=endPosY) {
						// Each hit bubble is scored by its own burst method and also adds to
						// bonusScores, which is later doubled. A hit elastic bubble yields 30 from
						// elasticBubbleBurst plus 60 here. The bonus values for glass (30) and
						// time (30) differ from what their own methods add (60 and 50).
						if (ball.type==SIMPLE_BUBBLE) {
							bonusScores += 10;
							simpleBubbleBurst(ball);
						} else
						if (ball.type==ELASTIC_BUBBLE) {
							bonusScores += 30;
							elasticBubbleBurst(ball);
						} else
						if (ball.type==GLASS_BUBBLE) {
							bonusScores += 30;
							glassBubbleBurst(ball);
						} else
						if (ball.type==TIME_BUBBLE) {
							bonusScores += 30;
							timeBubbleBurst(ball);
						} else
						if (ball.type>=SCORE_BUBBLE_500) {
							bonusScores += ball.type==SCORE_BUBBLE_500?500:1000;
							scoreBubbleBurst(ball);
						} else {
							bonusScores += 5;
							ball.burst();
						}
					}
		}
		
		// The hit bubbles were already scored once by their own burst methods, so they earn triple
		// in total; a bomb with no hits scores the 10 that it shows.
		refreshBubblesStats(bonusScores>0?bonusScores*2:10, 0, 0, 1);
		
		if (bonusScores>0)
			bubble.score = new BubbleScore("x2", BubbleScore.COLOR_RED, 
					new int[] {mLayoutW, mLayoutH}, new float[]{posX, posY}, mScorePaint);
		else
			bubble.score = new BubbleScore("10", BubbleScore.COLOR_WHITE, 
					new int[] {mLayoutW, mLayoutH}, new float[]{posX, posY}, mScorePaint);
	}
	
	//Упругий
	public void elasticBubbleTouch(GameBubble bubble) {
		// A touch only starts the distortion animation at position 0, 0; it changes no counters.
		bubble.touched = new BubbleAnimation(Bubbles.mElasticBubbleDistortion, 0, 0, ELASTIC_TOUCHED_DELAY);
	}
	
	public void elasticBubbleBurst(GameBubble bubble) {
		refreshBubblesStats(30, -1, -1, 1);
		bubble.burst();
		
		bubble.score = new BubbleScore("30", BubbleScore.COLOR_WHITE, 
				new int[] {mLayoutW, mLayoutH}, new float[]{bubble.endPosX, bubble.endPosY}, mScorePaint);
		
		bubble.bursting = new BubbleAnimation(mElasticBubbleBursting, bubble.endPosX, bubble.endPosY, ELASTIC_BURSTING_DELAY);

		mBubblesSounds.play(BubblesSounds.ELASTIC_BURSTING);
	}
	
	//Стеклянный
	public void glassBubbleTouch(GameBubble bubble) {
		// Each touch scores 10 without changing the counts, and the third one also bursts the
		// bubble for 60 more, so a glass bubble is worth 90 in total.
		refreshBubblesStats(10, 0, 0, 0);
		
		bubble.touchAmount++;
		
		if (bubble.touchAmount>=3) {
			glassBubbleBurst(bubble);
		} else {
			bubble.score = new BubbleScore("10", BubbleScore.COLOR_GREY, 
					new int[] {mLayoutW, mLayoutH}, new float[]{bubble.posX, bubble.posY}, mScorePaint);
			mBubblesSounds.play(BubblesSounds.GLASS_TOUCH);
			// The first touch moves from GLASS_BUBBLE to BREAK_1 and the second to BREAK_2; the
			// third never gets here because it bursts.
			bubble.img = bubble.img==GLASS_BUBBLE_BREAK_1? GLASS_BUBBLE_BREAK_2:GLASS_BUBBLE_BREAK_1;
		}
	}
	
	public void glassBubbleBurst(GameBubble bubble) {
		refreshBubblesStats(60, -1, -1, 1);
		bubble.burst();
		
		bubble.score = new BubbleScore("x3", BubbleScore.COLOR_RED, 
				new int[] {mLayoutW, mLayoutH}, new float[]{bubble.endPosX, bubble.endPosY}, mScorePaint);
		
		bubble.bursting = new BubbleAnimation(mSimpleBubbleBursting, bubble.endPosX, bubble.endPosY, SIMPLE_BURSTING_DELAY);
		
		mBubblesSounds.play(BubblesSounds.GLASS_BURSTING);
	}
	
	//Время
	public void timeBubbleBurst(GameBubble bubble) {
		// Time and score bubbles do not lower the remaining count; they are counted in
		// mNotRequiredBubbles instead.
		refreshBubblesStats(50, 0, 0, 1);
		bubble.burst();
		mNotRequiredBubbles++;
		
		// The label text comes from the string resources instead of a number.
		bubble.score = new BubbleScore(mRes.getString(R.string.freeze_time_title), BubbleScore.COLOR_WHITE, 
				new int[] {mLayoutW, mLayoutH}, new float[]{bubble.endPosX, bubble.endPosY}, mScorePaint);
		
		bubble.bursting = new BubbleAnimation(Bubbles.mSimpleBubbleBursting, bubble.endPosX, bubble.endPosY, SIMPLE_BURSTING_DELAY);
		
		mBubblesSounds.play(BubblesSounds.TIME_BURSTING);
	}
	
	//500/1000
	public void scoreBubbleBurst(GameBubble bubble) {
		// Only a SCORE_BUBBLE_1000 type gives 1000; any other type that reaches here gives 500.
		int amount = 500;
		if (bubble.type==SCORE_BUBBLE_1000)
			amount = 1000;
		
		refreshBubblesStats(amount, 0, 0, 1);
		bubble.burst();
		mNotRequiredBubbles++;
		
		bubble.score = new BubbleScore(amount+"", BubbleScore.COLOR_RED, 
				new int[] {mLayoutW, mLayoutH}, new float[]{bubble.endPosX, bubble.endPosY}, mScorePaint);
		
		bubble.bursting = new BubbleAnimation(mSimpleBubbleBursting, bubble.endPosX, bubble.endPosY, SIMPLE_BURSTING_DELAY);
		
		mBubblesSounds.play(BubblesSounds.SCORE_BURSTING);
	}
	//________________________________________________________
	
	public Bitmap getImage(int num) {
		return mBubblesImages[num];
	}
	
	/**
	 * Returns a value from start up to end minus one; Random.nextInt throws unless end is greater
	 * than start.
	 */
	public int rand(int start, int end) {
		return mRand.nextInt(end-start)+start;
	}
	
	//Для ручной очистки памяти
	//По завершению действий с классом необходимо вызвать эту функцию
	public void recycleBitmaps() {
		int i = 0;

		for (i=0; i<Bubbles.mBombBubbleExplosion.length; i++)
			Bubbles.mBombBubbleExplosion[i].recycle();
		
		for (i=0; i<Bubbles.mBubblesImages.length; i++)
			Bubbles.mBubblesImages[i].recycle();

		for (i=0; i<Bubbles.mElasticBubbleBursting.length; i++)
			Bubbles.mElasticBubbleBursting[i].recycle();

		for (i=0; i<Bubbles.mElasticBubbleDistortion.length; i++)	
			Bubbles.mElasticBubbleDistortion[i].recycle();

		for (i=0; i<Bubbles.mSimpleBubbleBursting.length; i++)
			Bubbles.mSimpleBubbleBursting[i].recycle();

		for (i=0; i<mAllGameBubbles.length; i++)
			mAllGameBubbles[i] = null;

		mBubblesSounds.recycle();
		mScorePaint.reset();
		mGameBubbles.clear();

		//удаляем ссылки на объекты
		mRes = null;
		mScorePaint = null;
		mBubblesSounds = null;
		mBombBubbleExplosion = null;
		mBubblesImages = null;
		mElasticBubbleBursting = null;
		mElasticBubbleDistortion = null;
		mSimpleBubbleBursting = null;
		mAllGameBubbles = null;
		mGameBubbles = null;
	}
}
