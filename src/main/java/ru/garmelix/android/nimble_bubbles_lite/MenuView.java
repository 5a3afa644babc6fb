/*
 * Hosts the main menu drawing surface and ties a MenuManager thread to its lifecycle: the thread
 * starts when the surface is created, gets the size on each change and is stopped and joined when
 * the surface goes away. Touch down and up events go to the manager, and back or home finishes the
 * activity.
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

public class MenuView extends SurfaceView implements SurfaceHolder.Callback {
  public MenuManager mMenuManager = null;
  private SurfaceHolder mSurfaceHolder;
  private Context mContext;
  
  public MenuView(Context pContext, AttributeSet attrs) {
    super(pContext, attrs);    
    mContext = pContext;
    
    // зарегистрировать обратный вызов SurfaceHolder-а
    mSurfaceHolder = getHolder();
    mSurfaceHolder.addCallback(this);
    // The manager is built here with the holder, but it does not draw until surfaceCreated starts
    // it.
    mMenuManager = new MenuManager(mSurfaceHolder, pContext);
  }
  
  public void surfaceCreated(SurfaceHolder holder) {
    Log.d("Menu Surface", "created");
    // the loop checks the flag on entry, so it must be set first
    mMenuManager.setRunning(true);
    mMenuManager.start();
  }
   
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // The first call lays out the menu; later calls only store the new size.
    mMenuManager.updateLayoutSize(width, height);
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
    Log.d("Menu Surface", "destroyed");
    boolean retry = true;
    // Stops the loop, then waits until the thread exits and frees its bitmaps, retrying the join
    // after an interrupt.
    mMenuManager.setRunning(false);
    while (retry) {
      try {
        mMenuManager.join();
        retry = false;
      } catch (InterruptedException e) {
        
      }
    }
    mMenuManager = null;
    System.gc(); 
    ((Activity) mContext).finish();
  }
  
  public boolean onTouchEvent(MotionEvent pMe) {
    int action = pMe.getAction(),
        x = (int) pMe.getX(),
        y = (int) pMe.getY();
    switch (action) {
      case MotionEvent.ACTION_DOWN: 
        mMenuManager.touchDown(x, y);
        break;
      case MotionEvent.ACTION_UP:
        mMenuManager.touchUp(x, y);
        break;
    }
    // Returning true keeps the gesture, so the matching ACTION_UP arrives after ACTION_DOWN.
    return true;
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:
    case KeyEvent.KEYCODE_HOME: 
      ((Activity) mContext).finish();
      break;
    }
    // Every key is reported as handled, including ones this switch ignores.
    return true;
  }
}
