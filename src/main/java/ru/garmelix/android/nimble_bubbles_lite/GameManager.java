/*
 * Runs the game on its own thread, drawing each frame onto the surface from the SurfaceHolder and
 * turning touches into game actions. The constructor loads the starting level and its background,
 * but nothing is drawn until updateLayoutSize first reports the surface size and initializeData
 * scales the bitmaps and builds the bubbles and GameHandler. Each frame run picks one screen from
 * the shared flags (loading, start, info, end, pause or play), and in play processGame checks
 * whether Bubbles reports the end. touchDown and touchMove run on the UI thread and change the
 * same flags and bubbles the loop reads.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Debug;
import android.util.Log;
import android.view.SurfaceHolder;

class GameManager extends Thread {
	private Bitmap mBackgroundImage;
	private Bubbles mBubbles;
	private GameHandler mGameHandler;
	private Level mLevel;
	private int mStatsColor[];
	private Paint mStatsStyle;

	private boolean mRunning = false;
	private boolean mStarted = false;
	public boolean mPause = false;
	public boolean mEndGame = false;
	private boolean mInitialized = false;
	public boolean mChangeActivity = false;
	private boolean mShowInfo = false;
	private int mLayoutW = 1;
	private int mLayoutH = 1;
	/**
	 * Extra scaling amount for screens narrower than 480 pixels, passed to Functions.diffPercent
	 * with every base size; 0 from 480 up.
	 */
	private int mLayoutDiffPrc = 0;
	public int mLastTouchX = 0;
	public int mLastTouchY = 0;

	private Bitmap[] mStatsIcons = new Bitmap[3];
	private float[][] mStatsFieldPos = new float[3][2];
	private float[][] mStatsTextPos = new float[3][2];
	private float[][] mStatsIconsPos = new float[3][2];

	private int mFPS = 0;
	private long mFPSLastTime = 0;
	private int mFPSShow = 0;
	private boolean mFreeze = false;
	/**
	 * Milliseconds bubbles stay still after a time bubble bursts.
	 */
	private int mFreezeTime = 5000;
	private long mFreezeStartTime = 0;

	private SurfaceHolder mSurfaceHolder;
	private Context mContext;
	private GameDB mGameDB;
	private Resources mRes;
	private Levels mLevels;
	private Bitmap mStatsFieldImage;
	private Typeface mStatsFont;
	private Paint mFPSPaint;

	public GameManager(SurfaceHolder surface, Context context, int level) {
		mSurfaceHolder = surface;
		mContext = context;
		mRes = mContext.getResources();

		mStatsFieldImage = BitmapFactory.decodeResource(mRes,
				R.drawable.game_stats_field);
		mStatsIcons[0] = BitmapFactory
				.decodeResource(mRes, R.drawable.icon_scores);
		mStatsIcons[1] = BitmapFactory.decodeResource(mRes,
				R.drawable.icon_bubbles);
		mStatsIcons[2] = BitmapFactory.decodeResource(mRes,
				R.drawable.icon_lives);

		mStatsFont = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/capitalist.ttf");
		mGameDB = new GameDB(mContext);
		mLevels = new Levels(mContext);

		mFPSPaint = new Paint();
		mFPSPaint.setTextSize(25);

		// A level of zero or below means no level was requested, so the last opened level stored
		// in GameDB is used.
		if (level <= 0) {
			level = mGameDB.getLastOpenedLevel();
		}

		changeLevel(level);
	}

	@Override
	public void run() {
		Canvas canvas;
		// The flag is read before every frame, so setRunning(false) ends the loop after the
		// current frame.
		while (mRunning) {
			canvas = null;
			try {
				canvas = mSurfaceHolder.lockCanvas();
				synchronized (mSurfaceHolder) {
					// draw your canvas
					if (mInitialized) {
						// The branches are tried in priority order, so for example an open info
						// screen is shown even while paused or after the game ends.
						if (mChangeActivity) {
							mGameHandler.loadingAnimation(canvas);
						} else if (!mStarted) {
							mGameHandler.levelStart(canvas);
						} else if (mShowInfo) {
							mGameHandler.levelInfo(canvas);
							refreshStats(canvas);
						} else if (mEndGame) {
							endGame(canvas);
						} else if (mPause) {
							paused(canvas);
						} else {
							// The order sets the layers: background and the level's back
							// animation, then bubbles, then the level's front animation, then
							// stats on top.
							refreshLevelBefore(canvas); // background
							refreshBubbles(canvas);
							refreshLevelAfter(canvas);

							refreshStats(canvas);

							// Runs after drawing, so the frame in which the game ends still shows
							// the play screen; from the next frame the mEndGame branch takes over.
							processGame();
						}
					}
				}
			} catch (Exception e) {

			} finally {
				// The canvas is posted only if it was locked, and in finally so that a failed draw
				// still releases it.
				if (canvas != null) {
					mSurfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
		// Runs on this thread once the loop has ended, so no frame can draw a recycled bitmap.
		recycleBitmaps();
		System.gc();
	}

	public void setRunning(boolean running) {
		mRunning = running;
	}

	public void setInitialized(boolean initialized) {
		mInitialized = initialized;
	}

	/**
	 * Only the first call initializes; later size changes update the stored width and height but
	 * do not rescale bitmaps already built.
	 */
	public void updateLayoutSize(int width, int height) {
		mLayoutW = width;
		mLayoutH = height;

		if (!mInitialized) {
			initializeData();
		}
	}

	private void initializeData() {
		// Example: width 320 gives (480 - 320) / 4 = 40; width 480 or more gives 0.
		mLayoutDiffPrc = mLayoutW < 480 ? ((480 - mLayoutW) / 4) : 0;

		// Bitmaps are resized first because createStatsField positions the rows from the resized
		// field and icon sizes, and GameHandler gets the resized background.
		transformBitmaps();
		createStatsField();
		createGameBubbles();
		mGameHandler = new GameHandler(mContext, mRes, mLevel, mLayoutW,
				mLayoutH, mBackgroundImage, mLayoutDiffPrc);
		mBubbles.mBubblesSounds.setStatus(mGameDB.getSoundStatus());
		setInitialized(true);
	}

	private void processGame() {
		// Once mEndGame is set, the run loop stops reaching this method until restartLevel clears
		// the flag, so the record and the sound happen once per finished game.
		if (mBubbles.mEndGame) {
			mEndGame = true;
			// The level counts as won only when no required bubbles remain.
			if (mBubbles.mMustBubbles == 0) {

				// The score is a new highscore only when it is strictly greater than the stored
				// one, so it is compared before the record is stored.
				mGameHandler.mHighscore = mGameDB.getHighscore(mLevel
						.getNumber()) < mBubbles.mScores;

				mGameDB.updateLevelRecord(mLevel.getNumber(),
						mBubbles.mBurstedBubbles, mBubbles.mScores);
				// Only finishing level 1 unlocks another level, level 2.
				if (mLevel.getNumber() == 1) {
					mGameDB.unlockLevel(mLevel.getNumber() + 1);
				}

				mBubbles.mBubblesSounds.play(BubblesSounds.GAME_WIN);
			} else {
				mBubbles.mBubblesSounds.play(BubblesSounds.GAME_FAIL);
			}
		}
	}

	private void endGame(Canvas canvas) {
		mGameHandler.endGame(canvas, mBubbles.mScores, requiredBurstBubbles(),
				mBubbles.mMissedBubbles);
	}

	/** The burst count shown: bubbles that were not required are subtracted. */
	private int requiredBurstBubbles() {
		return mBubbles.mBurstedBubbles - mBubbles.mNotRequiredBubbles;
	}

	private void paused(Canvas canvas) {
		mGameHandler.pauseGame(canvas, mBubbles.mBubblesSounds.getStatus());
	}

	private void changeLevel(int number) {
		// The old level's bitmaps are recycled before the next level is loaded.
		if (mLevel != null) {
			mLevel.recycleBitmaps();
			mLevel = null;
		}
		mLevel = mLevels.get(number);

		// The background is loaded at its file size; callers must resize it to the layout before
		// drawing.
		mBackgroundImage = Functions.createBitmapFromAssets(mContext,
				mLevel.getBackground());
	}

	private void restartLevel() {
		mEndGame = false;
		// Clearing mStarted brings back the level start screen, which the next touch dismisses.
		mStarted = false;
		mBubbles.restart(mLevel);
	}

	private void createGameBubbles() {
		mBubbles = new Bubbles(mContext, mRes, mLayoutW, mLayoutH,
				mLayoutDiffPrc);
		mBubbles.createScorePaint(mStatsFont);
		mBubbles.createGameBubbles(mLevel);
	}

	private void transformBitmaps() {
		mBackgroundImage = Functions.resizeImage(mBackgroundImage, mLayoutW,
				mLayoutH);
		mStatsFieldImage = Functions.resizeImage(mStatsFieldImage,
				Functions.diffPercent(238, mLayoutDiffPrc),
				Functions.diffPercent(48, mLayoutDiffPrc));

		for (int i = 0; i < mStatsIcons.length; i++) {
			mStatsIcons[i] = Functions.resizeImage(mStatsIcons[i],
					Functions.diffPercent(35, mLayoutDiffPrc),
					Functions.diffPercent(35, mLayoutDiffPrc));
		}
	}

	private void createStatsField() {
		// The four colour values are passed to setARGB in order: alpha, red, green, blue.
		mStatsColor = BubbleScore.COLOR_BLACK;

		mStatsStyle = new Paint();
		mStatsStyle.setTypeface(mStatsFont);
		mStatsStyle.setARGB(mStatsColor[0], mStatsColor[1], mStatsColor[2],
				mStatsColor[3]);
		mStatsStyle.setTextSize(Functions.diffPercent(25, mLayoutDiffPrc));
		mStatsStyle.setAntiAlias(true);

		// The gap above and below the text that centres it in the field image; example: field
		// height 48 and text size 25 give 11.5.
		float textVertAlign = (mStatsFieldImage.getHeight() - mStatsStyle
				.getTextSize()) / 2;
		// Three rows, one each for scores, bubbles and lives, by the icon order set in the
		// constructor.
		for (int i = 0; i < 3; i++) {
			// The first row starts at y = 10 and each later row sits one field height plus a
			// scaled 10 below the one above; the negative x puts part of each field off the left
			// edge.
			mStatsFieldPos[i] = i == 0 ? new float[] {
					-Functions.diffPercent(80, mLayoutDiffPrc), 10 } : new float[] {
					-Functions.diffPercent(80, mLayoutDiffPrc),
					mStatsFieldPos[i - 1][1] + mStatsFieldImage.getHeight()
							+ Functions.diffPercent(10, mLayoutDiffPrc) };

			int pos[] = Functions.imagePos(mStatsIcons[i],
					mStatsFieldImage.getWidth() - 40,
					mStatsFieldImage.getHeight(), 5, Functions.IMAGE_MIDDLE);
			// Functions.imagePos gives the icon's place within a field, so the row's y is added to
			// it.
			mStatsIconsPos[i] = new float[] { pos[0],
					pos[1] + mStatsFieldPos[i][1] };

			// Text starts 7 pixels right of the icon, with its baseline at the field bottom minus
			// the centring gap and 2 more; with height 48 and size 25 that is 34.5 below the row
			// top.
			mStatsTextPos[i] = new float[] {
					mStatsIconsPos[i][0] + mStatsIcons[i].getWidth() + 7,
					mStatsFieldPos[i][1] + mStatsFieldImage.getHeight()
							- textVertAlign - 2 };
		}
	}

	private void refreshFPS(Canvas canvas) {
		long now = System.currentTimeMillis();
		// Counts frames and publishes the count once at least a second has passed, so the shown
		// value is the previous second's frame count.
		if (now - mFPSLastTime >= 1000) {
			mFPSLastTime = System.currentTimeMillis();
			mFPSShow = mFPS;
			mFPS = 0;
		} else {
			mFPS++;
		}

		double heap = Debug.getNativeHeapAllocatedSize() / 1048576L;
		canvas.drawText("FPS " + mFPSShow, mLayoutW - 100, 30, mFPSPaint);
		canvas.drawText(heap + "MB", mLayoutW - 100, 60, mFPSPaint);
	}

	private void refreshLevelBefore(Canvas canvas) {
		canvas.drawBitmap(mBackgroundImage, 0, 0, null);
		mLevel.animationBefore(canvas, mLayoutW, mLayoutH, mLayoutDiffPrc);
	}

	private void refreshLevelAfter(Canvas canvas) {
		mLevel.animationAfter(canvas, mLayoutW, mLayoutH, mLayoutDiffPrc);
	}

	private void refreshBubbles(Canvas canvas) {
		for (GameBubble b : mBubbles.getBubbles()) {
			// Bubbles below the screen are not drawn but still move, so they can come into view.
			boolean onscreen = b.posY <= mLayoutH;

			if (!b.bursted && !b.missed) {
				if (onscreen) {
					canvas.drawBitmap(b.getImage(mBubbles), b.posX, b.posY,
							null);
				}

				// While frozen, bubbles are drawn but not moved; the freeze ends once mFreezeTime
				// has passed since the time bubble burst.
				if (mFreeze) {
					if (System.currentTimeMillis() - mFreezeStartTime >= mFreezeTime) {
						mFreeze = false;
					}
				} else {
					b.nextPos(mBubbles);
				}

			} else {
				// A burst or missed bubble shows only its burst animation, and only while that is
				// playing.
				if (b.bursting != null) {
					if (b.bursting.playing) {
						b.bursting.show(canvas);
					}
				}
			}

			// A score label keeps being drawn until its own showed flag is set, whether or not its
			// bubble is still alive.
			if (b.score != null) {
				if (!b.score.showed) {
					b.score.show(canvas);
				}
			}
		}
	}

	private void refreshStats(Canvas canvas) {
		for (int i = 0; i < 3; i++) {
			canvas.drawBitmap(mStatsFieldImage, mStatsFieldPos[i][0],
					mStatsFieldPos[i][1], null);
			canvas.drawText(mBubbles.getBubblesStats(i) + "",
					mStatsTextPos[i][0], mStatsTextPos[i][1], mStatsStyle);
			canvas.drawBitmap(mStatsIcons[i], mStatsIconsPos[i][0],
					mStatsIconsPos[i][1], null);

			// In info mode each row also shows its help text to the right of the field, on the
			// same baseline.
			if (mShowInfo) {
				canvas.drawText(mRes.getStringArray(R.array.stats_help)[i],
						mStatsFieldPos[i][0] + mStatsFieldImage.getWidth()
								+ Functions.diffPercent(10, mLayoutDiffPrc),
						mStatsTextPos[i][1], mStatsStyle);
			}

		}
	}

	private void goToMenu() {
		// Makes the run loop draw the loading animation until the menu activity takes over;
		// mContext must be an Activity for finish to work.
		mChangeActivity = true;
		Intent intent = new Intent(mContext, MenuActivity.class);
		mContext.startActivity(intent);
		((Activity) mContext).finish();
	}

	private void nextLevel() {
		int next = mLevel.getNumber() + 1;
		// From level 3 on, a dialog asks instead of loading the level; yes opens a store page, no
		// returns to the menu.
		if (next >= 3) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mRes.getString(R.string.buy_full_title))
					.setCancelable(false)
					.setPositiveButton(mRes.getString(R.string.yes_text),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									mChangeActivity = true;
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setData(Uri
											.parse("market://details?id=ru.garmelix.android.nimble_bubbles"));
									mContext.startActivity(intent);
								}
							})
					.setNegativeButton(mRes.getString(R.string.no_text),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									goToMenu();
								}
							});
			builder.show();
		} else {
			// Wraps to level 1 only when next is beyond the number of levels Levels holds.
			if (next > mLevels.getAll().length) {
				next = 1;
			}

			changeLevel(next);
			// changeLevel loads the background unscaled, so it is resized to the layout here
			// before GameHandler takes it.
			mBackgroundImage = Functions.resizeImage(mBackgroundImage, mLayoutW,
					mLayoutH);
			mGameHandler.updateLevel(mContext, mLevel, mBackgroundImage);
			restartLevel();
		}
	}

	private void showInfo() {
		// The info screen is shown only for levels that have info text.
		if (mLevel.getInfo() != null) {
			mShowInfo = true;
		}
	}

	private void turnSound() {
		// Status 1 becomes 0 and any other value becomes 1; the new value is also stored in
		// GameDB.
		int s = mBubbles.mBubblesSounds.getStatus() == 1 ? 0 : 1;
		mBubbles.mBubblesSounds.setStatus(s);
		mGameDB.setSoundStatus(s);
	}

	public void touchDown(int eventX, int eventY) {
		if (!mInitialized) {
			return;
		}

		// The first touch only dismisses the level start screen and opens the level info if there
		// is any.
		if (!mStarted) {
			mStarted = true;
			showInfo();
			return;
		}

		// The info screen clears pause as well, so info opened from the pause menu returns
		// straight to play.
		if (mShowInfo) {
			mShowInfo = false;
			mPause = false;
			return;
		} else if (mPause) {
			// clickOnPause returns -1 for a miss, 0 for the menu, 1 for info and 2 for sound.
			int res = mGameHandler.clickOnPause(eventX, eventY);
			switch (res) {
			case -1:
				break;
			case 0:
				goToMenu();
				break;
			case 1:
				showInfo();
				break;
			case 2:
				turnSound();
				break;
			}
			return;
		} else if (mEndGame) {
			Log.d("Click", "x=" + eventX + " y=" + eventY);

			// The end screen that GameHandler.endGame drew is hit-tested, by its rule.
			int res = mGameHandler.isWin(requiredBurstBubbles()) ? mGameHandler
					.clickOnEndWin(eventX, eventY) : mGameHandler
					.clickOnEndFail(eventX, eventY);

			Log.d("Click", "res=" + res);

			// 0 restarts, 1 goes to the next level, 2 goes to the menu, -1 is a miss.
			switch (res) {
			case -1:
				break;
			case 0:
				Log.d("Click", "restart level");
				restartLevel();
				break;
			case 1:
				Log.d("Click", "next level");
				nextLevel();
				break;
			case 2:
				Log.d("Click", "menu");
				goToMenu();
				break;
			}
			return;
		}

		// Stored only for play touches; touchMove compares against these values.
		mLastTouchX = eventX;
		mLastTouchY = eventY;

		// Every live bubble under the touch is handled, so one touch can hit several overlapping
		// bubbles.
		for (GameBubble b : mBubbles.getBubbles()) {
			if (!b.bursted && !b.missed && b.checkTouch(eventX, eventY)) {
				if (b.type == Bubbles.SIMPLE_BUBBLE) {
					mBubbles.simpleBubbleBurst(b);
				} else if (b.type == Bubbles.BOMB_BUBBLE) {
					mBubbles.bombBubbleDetonate(b);
				} else if (b.type == Bubbles.ELASTIC_BUBBLE) {
					mBubbles.elasticBubbleTouch(b);
				} else if (b.type == Bubbles.GLASS_BUBBLE) {
					mBubbles.glassBubbleTouch(b);
				} else if (b.type == Bubbles.TIME_BUBBLE) {
					mBubbles.timeBubbleBurst(b);
					mFreeze = true;
					mFreezeStartTime = System.currentTimeMillis();
				} else if (b.type >= Bubbles.SCORE_BUBBLE_500) {
					mBubbles.scoreBubbleBurst(b);
				} else {
					b.burst();
				}
			}
		}

	}

	public void touchMove(int eventX, int eventY) {
		if (!mInitialized) {
			return;
		}

		// A move to the same point as the last play touch is ignored, so only a real drag can
		// burst an elastic bubble.
		if (mLastTouchX != eventX || mLastTouchY != eventY) {
			for (GameBubble b : mBubbles.getBubbles()) {
				if (b.type == Bubbles.ELASTIC_BUBBLE && b.checkMove(eventX, eventY)) {
					mBubbles.elasticBubbleBurst(b);
				}
			}
		}
	}

	private void recycleBitmaps() {
		Log.d("GameSurface", "Recycle bitmaps called");
		// The field is set to null at the end, so a second call returns here and does nothing.
		if (mBackgroundImage == null) {
			return;
		}

		for (int i = 0; i < mStatsIcons.length; i++) {
			mStatsIcons[i].recycle();
			mStatsIcons[i] = null;
		}
		mBackgroundImage.recycle();
		mStatsFieldImage.recycle();

		mGameHandler.recycleBitmaps();
		mBubbles.recycleBitmaps();
		mLevels.recycleBitmaps();

		mFPSPaint.reset();
		mStatsStyle.reset();

		mRes = null;
		mContext = null;
		mSurfaceHolder = null;
		mBubbles = null;
		mLevels = null;
		mLevel = null;
		mGameDB = null;
		mStatsFont = null;
		mBackgroundImage = null;
		mStatsFieldImage = null;
		mStatsIcons = null;
	}
}
