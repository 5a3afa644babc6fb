package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface view for level selection; it owns the LevelsManager thread and passes it size and touch
 * events.
 */
class SelectLevelView extends SurfaceView implements SurfaceHolder.Callback {
  public LevelsManager mLevelsManager = null;
  private SurfaceHolder mSurfaceHolder;
  
  public SelectLevelView(Context pContext, AttributeSet attrs) {
    super(pContext, attrs);
    mSurfaceHolder = getHolder();
    mSurfaceHolder.addCallback(this);
    mLevelsManager = new LevelsManager(mSurfaceHolder, pContext);
  }
  
  public void surfaceCreated(SurfaceHolder holder) {
    Log.d("Menu Surface", "created");
    // A surface created again after surfaceDestroyed gets a new manager, as a thread runs once.
    if (mLevelsManager == null) mLevelsManager = new LevelsManager(mSurfaceHolder, getContext());
    // the loop checks the flag on entry, so it must be set first
    mLevelsManager.setRunning(true);
    mLevelsManager.start();
  }
   
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    mLevelsManager.updateLayoutSize(width, height);
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
    Log.d("Menu Surface", "destroyed");
    boolean retry = true;
    mLevelsManager.setRunning(false);
    // join is retried after interrupts so the thread is sure to have stopped before the holder
    // goes away.
    while (retry) {
      try {
        mLevelsManager.join();
        retry = false;
      } catch (InterruptedException e) {
        
      }
    }
    // surfaceCreated makes a new manager if the surface comes back.
    mLevelsManager = null;
    System.gc(); 
  }
  
  public boolean onTouchEvent(MotionEvent pMe) {
    int action = pMe.getAction(),
        x = (int) pMe.getX(),
        y = (int) pMe.getY();
    switch (action) {
      case MotionEvent.ACTION_DOWN: 
      mLevelsManager.touchDown(x, y);
        break;
      case MotionEvent.ACTION_UP:
      mLevelsManager.touchUp(x, y);
        break;
    }
    return true;
  }
}
