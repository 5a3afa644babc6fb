/*
 * Hosts the game surface and connects it to one GameManager thread: the surface callbacks start
 * the thread, report the surface size and stop it, while touch events and the Menu and Back keys
 * are passed to the manager. The requested level comes from the launching activity's "level"
 * extra, -1 when absent.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mSurfaceHolder;
	private Context mContext;
	public GameManager mGameManager;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Focus is needed for onKeyDown to receive Menu and Back; only a focusable view takes it.
		setFocusableInTouchMode(true);
		setFocusable(true);
		requestFocus();

		mContext = context;

		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);

		// The -1 default makes GameManager fall back to the last opened level.
		int level = ((Activity) mContext).getIntent().getIntExtra("level", -1);
		mGameManager = new GameManager(mSurfaceHolder, context, level);

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("Game Surface", "created");
		// the loop checks the flag on entry, so it must be set first
		mGameManager.setRunning(true);
		mGameManager.start();

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mGameManager.updateLayoutSize(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("Game Surface", "destroyed");
		boolean retry = true;
		mGameManager.setRunning(false);
		// Retries join after an interrupt, so this returns only once the game thread has ended and
		// recycled its bitmaps.
		while (retry) {
			try {
				mGameManager.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
		System.gc();
		((Activity) mContext).finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mGameManager.touchDown(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			mGameManager.touchMove(x, y);
			break;
		default:
			break;
		}
		// Returning true consumes the gesture, which is needed for the MOVE events after DOWN to
		// arrive here.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BACK:
			// Both keys toggle pause, and every key is reported handled.
			if (mGameManager.mPause) {
				mGameManager.mPause = false;
			} else {
				mGameManager.mPause = true;
			}
			break;
		default:
			break;
		}
		return true;
	}

}
