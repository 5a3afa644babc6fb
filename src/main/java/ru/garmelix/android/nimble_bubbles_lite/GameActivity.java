/*
 * Shows a GameView as its whole content and keeps that view's GameManager so lifecycle events can
 * act on the game's flags. On pause it either destroys itself when another activity takes over, or
 * marks an unfinished game as paused.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class GameActivity extends Activity {
	GameView mGameView;
	GameManager mGame;

	public void onCreate(Bundle savedInstanceState) {
		Log.d("Game Activity", "create");
		super.onCreate(savedInstanceState);
		
		mGameView = new GameView(this, null);
		// The manager is read through the view so onPause can check mChangeActivity and mEndGame.
		mGame = mGameView.mGameManager;
		
		setContentView(mGameView);
	}
	
	public void onResume() {
		Log.d("Game Activity", "resume");
		super.onResume();
	}
	
	public void onPause() {
		Log.d("Game Activity", "pause");
		super.onPause();
		
		if (mGame.mChangeActivity) {
			// Another activity is taking over, so this one can be destroyed
			onDestroy();
		} else if (!mGame.mEndGame) {
			// Only a game that has not ended is marked paused.
			mGame.mPause = true;
		}
		
		System.gc();		
	}
	
	public void onDestroy() {
		Log.d("Game Activity", "destroy");
		super.onDestroy();
		mGame = null;
		mGameView = null;
		System.gc();
		finish();
	}
}
