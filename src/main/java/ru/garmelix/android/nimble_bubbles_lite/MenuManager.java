/*
 * Draws the animated main menu on a SurfaceView from its own thread and turns touches on the three
 * menu images into activity changes. The view calls updateLayoutSize, which runs createPositions
 * once to scale the bitmaps and lay out the logo, clouds, menu items and bubbles, then sets
 * mInitialized. Only after that does run draw background, bubbles, then logo, clouds and menu each
 * frame, so later layers cover earlier ones. touchDown and touchUp run on the caller's thread and
 * share mMenuPos and mMenus with the drawing loop; mChangeActivity switches drawing to the loading
 * image and blocks further touches.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

class MenuManager extends Thread {
  private Bitmap mLoadingImage, mBackgroundImage, mLogoImage, mBubbleImage;
  /**
   * Index 0 is drawn at the left edge and index 1 at the right edge.
   */
  private Bitmap[] mCloudsImages = new Bitmap[2];
  /**
   * Order is start, levels, exit; touchUp maps these indexes to their actions.
   */
  private Bitmap[] mMenuImages = new Bitmap[3];
    
  public boolean mRunning = false;
  public boolean mInitialized = false;
  public boolean mPause = false;
  public boolean mChangeActivity = false;
  
  /**
   * Each position array is read as x at index 0 and y at index 1.
   */
  private int[] mBackgroundPos;
  private int[] mLogoPos;
  private int[][] mCloudsPos = new int[2][];
  private int[][] mMenuPos = new int[3][];
  /**
   * For each menu item, a top-left corner and a bottom-right corner, used as its hit box.
   */
  private int[][][] mMenus = new int[3][2][2];
  
  /**
   * Used only until surfaceChanged reports the real surface size.
   */
  public int mLayoutW = 480, mLayoutH = 858;

  private SurfaceHolder mSurfaceHolder;
  private Context mContext;
  private Resources mRes;
  private ImagesData mImagesData;
  private Bubble[] mBubbles;
  
  private int mBubblesCount = 30;
  
  public MenuManager(SurfaceHolder pSurfaceHolder, Context pContext) {
    mSurfaceHolder = pSurfaceHolder;
    mContext = pContext;
    mRes = mContext.getResources();
    
    mLoadingImage = BitmapFactory.decodeResource(mRes, R.drawable.loading_bg);
    mBackgroundImage = BitmapFactory.decodeResource(mRes, R.drawable.menu_bg);
    mLogoImage = BitmapFactory.decodeResource(mRes, R.drawable.logo);
    mBubbleImage = BitmapFactory.decodeResource(mRes, R.drawable.simple_bubble);   
    mCloudsImages[0] = BitmapFactory.decodeResource(mRes, R.drawable.clouds_left);
    mCloudsImages[1] = BitmapFactory.decodeResource(mRes, R.drawable.clouds_right);
    mMenuImages[0] = BitmapFactory.decodeResource(mRes, R.drawable.menu_start);
    mMenuImages[1] = BitmapFactory.decodeResource(mRes, R.drawable.menu_levels);
    mMenuImages[2] = BitmapFactory.decodeResource(mRes, R.drawable.menu_exit);
  }
  
  @Override
  public void run() {
    // Ends when setRunning(false) is called; the flag is read on each pass.
    while (mRunning) {
      Canvas c = null;
      try {
        // lockCanvas can return null, so the finally block posts only a canvas that was locked.
        c = mSurfaceHolder.lockCanvas();
        synchronized (mSurfaceHolder) {
          // The continue still goes through finally, so the locked canvas is posted even on a
          // paused pass.
          if (mPause) continue;
          else if (mChangeActivity) {
            drawLoadingImage(c);
          } else if (mInitialized){
            refreshBackground(c);
            refreshBubbles(c);
            refreshMenuAndLogo(c);
          }
        }
      } catch (Exception e) {
        // a failed frame is skipped, drawing goes on with the next one
      }
      finally {
        if (c != null) mSurfaceHolder.unlockCanvasAndPost(c);
      }
    }    
    // Bitmaps are freed only after the loop has stopped, so no frame can draw a recycled bitmap.
    recycleBitmaps();
    System.gc();
  }
  
  public void setRunning(boolean pRun) {
    mRunning = pRun;
  }
  
  public void setInitialized(boolean pInit) {
    mInitialized = pInit;
  }
  
  public void updateLayoutSize(int pW, int pH) {
    mLayoutW = pW;
    mLayoutH = pH;
    // createPositions does nothing once mInitialized is set, so only the first size report lays
    // out the menu.
    createPositions();
  }
  
  private void changeActivity(Class<?> pNewActivity) {
    // Stored in a field so the new thread can read the target class.
    mNewActivity = pNewActivity;
    new Thread(new Runnable() {
      @Override
      public void run() {
        Intent in = new Intent(mContext, mNewActivity);
        mContext.startActivity(in);
      }
    }).start();
  }
  
  public void createPositions() {
    // Scaling happens once; later calls would otherwise resize the already scaled bitmaps again.
    if (!mInitialized) {
      int diffPrc = 0;
      mImagesData = new ImagesData();
      if (mLayoutW < 480) {
        // For a width of 320 this gives (480 - 320) / 4 = 40; widths of 480 or more take the else
        // branch and keep the ImagesData sizes.
        diffPrc = (480 - mLayoutW)/4;
        mLogoImage = Functions.resizeImage(mLogoImage, 
                                          Functions.diffPercent(mImagesData.LOGO_DIM[0], diffPrc),
                                          Functions.diffPercent(mImagesData.LOGO_DIM[1], diffPrc));
        mBubbleImage = Functions.resizeImage(mBubbleImage, 
                                          Functions.diffPercent(mImagesData.BUBBLE_DIM[0], diffPrc),
                                          Functions.diffPercent(mImagesData.BUBBLE_DIM[1], diffPrc));
        mCloudsImages[0] = Functions.resizeImage(mCloudsImages[0], 
                                          Functions.diffPercent(mImagesData.CLOUDS_DIM[0], diffPrc),
                                          Functions.diffPercent(mImagesData.CLOUDS_DIM[1], diffPrc));
        mCloudsImages[1] = Functions.resizeImage(mCloudsImages[1], 
                                          Functions.diffPercent(mImagesData.CLOUDS_DIM[0], diffPrc),
                                          Functions.diffPercent(mImagesData.CLOUDS_DIM[1], diffPrc));
        for (int i = 0; i < mMenuImages.length; i++) {
          mMenuImages[i] = Functions.resizeImage(mMenuImages[i], 
                                          Functions.diffPercent(mImagesData.MENU_DIM[i][0], diffPrc),
                                          Functions.diffPercent(mImagesData.MENU_DIM[i][1], diffPrc));
        }
      } else {
        mLogoImage = Functions.resizeImage(mLogoImage, 
                                          mImagesData.LOGO_DIM[0],
                                          mImagesData.LOGO_DIM[1]);
        mBubbleImage = Functions.resizeImage(mBubbleImage, 
                                          mImagesData.BUBBLE_DIM[0],
                                          mImagesData.BUBBLE_DIM[1]);
        mCloudsImages[0] = Functions.resizeImage(mCloudsImages[0], 
                                          mImagesData.CLOUDS_DIM[0],
                                          mImagesData.CLOUDS_DIM[1]);
        mCloudsImages[1] = Functions.resizeImage(mCloudsImages[1], 
                                          mImagesData.CLOUDS_DIM[0],
                                          mImagesData.CLOUDS_DIM[1]);
        for (int i = 0; i < mMenuImages.length; i++) {
          mMenuImages[i] = Functions.resizeImage(mMenuImages[i], 
                                          mImagesData.MENU_DIM[i][0],
                                          mImagesData.MENU_DIM[i][1]);
        }
      }
      // end change screen resolution
      mLoadingImage = Functions.resizeImage(mLoadingImage, mLayoutW, mLayoutH);
      mBackgroundImage = Functions.resizeImage(mBackgroundImage, mLayoutW, mLayoutH);
      // The background and loading image are stretched to the full layout, so their scale ignores
      // diffPrc.
      mBackgroundPos = Functions.imagePos(mBackgroundImage, mLayoutW, mLayoutH, Functions.IMAGE_LEFT, Functions.IMAGE_TOP);
      mLogoPos = Functions.imagePos(mLogoImage, mLayoutW, mLayoutH, Functions.IMAGE_CENTER, Functions.IMAGE_TOP);
      mCloudsPos[0] = Functions.imagePos(mCloudsImages[0], mLayoutW, mLayoutH, 
                                          Functions.IMAGE_LEFT, 
                                          mLogoImage.getHeight()-20);
      mCloudsPos[1] = Functions.imagePos(mCloudsImages[1], mLayoutW, mLayoutH, 
                                          Functions.IMAGE_RIGHT, 
                                          mLogoImage.getHeight()-20);
      for (int i = 0; i < mMenuImages.length; i++) {
        // The first item is placed below the clouds by an offset scaled with diffPrc; each later
        // one goes 30 pixels below the bottom of the item before it.
        if (i == 0)
          mMenuPos[i] = Functions.imagePos(mMenuImages[i], mLayoutW, mLayoutH, Functions.IMAGE_CENTER, 
                                          mCloudsPos[0][1] + Functions.diffPercent(220, diffPrc));
        else
          mMenuPos[i] = Functions.imagePos(mMenuImages[i], mLayoutW, mLayoutH, Functions.IMAGE_CENTER, 
                                          mMenuPos[i-1][1] + mMenuImages[i-1].getHeight() + 30);
        // The hit box shares its array with mMenuPos, so the press shift in touchDown moves this
        // corner too, until touchUp rebuilds both.
        mMenus[i][0] = mMenuPos[i];
        // The bottom-right corner is a new array built from the image size, so the press shift
        // does not move it.
        mMenus[i][1] = new int[] {mMenuPos[i][0] + mMenuImages[i].getWidth(), 
                              mMenuPos[i][1] + mMenuImages[i].getHeight()};
      }
      createBubbles();
      // Set last so run starts drawing only when every position and bubble exists.
      setInitialized(true);
      Log.d("Positions", "Created. Set initialized TRUE.");
    }
  }
  
  private void createBubbles() {
    mBubbles = new Bubble[mBubblesCount];
    for (int i = 0; i < mBubblesCount; i++) {
      // Every bubble gets the same scaled bubble bitmap and the current layout size.
      mBubbles[i] = new Bubble(mBubbleImage, mLayoutW, mLayoutH, 40, 450, true);
    }
  }
  
  private void drawLoadingImage(Canvas pCanvas) {
    pCanvas.drawBitmap(mLoadingImage, 0, 0, null);
  }
  
  private void refreshBackground(Canvas pCanvas) {
    pCanvas.drawBitmap(mBackgroundImage, mBackgroundPos[0], mBackgroundPos[1], null);
  }
  
  private void refreshBubbles(Canvas pCanvas) {
    for (int i = 0; i < mBubblesCount; i++) {
      // Each bubble is drawn at its current position and then moved, so the move shows on the next
      // frame.
      pCanvas.drawBitmap(mBubbles[i].img, mBubbles[i].posX, mBubbles[i].posY, null);
      mBubbles[i].nextPos();
    }
  }
  
  private void refreshMenuAndLogo(Canvas pCanvas) {
    pCanvas.drawBitmap(mLogoImage, mLogoPos[0], mLogoPos[1], null);
    for (int i = 0; i < mCloudsImages.length; i++)
      pCanvas.drawBitmap(mCloudsImages[i], mCloudsPos[i][0], mCloudsPos[i][1], null);
    for (int i = 0; i < mMenuImages.length; i++) {
      pCanvas.drawBitmap(mMenuImages[i], mMenuPos[i][0], mMenuPos[i][1], null);
    }
  }
  
  public void touchDown(int x, int y) {
    // Touches are ignored until layout is done and after an item has been chosen.
    if (mInitialized && !mChangeActivity) {
      for (int i = 0; i < mMenuPos.length; i++) {
        // The exit item (index 2) is never shifted when pressed.
        if (Functions.checkClickMenu(mMenus[i], x, y) && i != 2) {
          // Shifts the pressed item right by 1+2+3+4 = 10 pixels in four steps 50 ms apart,
          // blocking the calling thread for about 200 ms while the drawing thread shows the
          // motion.
          for (int j = 1; j < 5; j++) {
            mMenuPos[i][0] += j;
            try {
              Thread.sleep(50);
            } catch (InterruptedException e) {
            }
          }
          // At most one item is shifted per press.
          break;
        }
      }
    }
  }
  
  public void touchUp(int x, int y) {
    if (mInitialized && !mChangeActivity) {
      // Every item before the hit one is reset; the loop stops at the first hit, so later items
      // keep any shift.
      for (int i = 0; i < mMenuPos.length; i++) {
        // Rebuilding the position undoes the press shift; the hit box takes the new array too.
        mMenuPos[i] = Functions.imagePos(mMenuImages[i], mLayoutW, mLayoutH, Functions.IMAGE_CENTER, mMenuPos[i][1]);
        mMenus[i][0] = mMenuPos[i];
        if (Functions.checkClickMenu(mMenus[i], x, y)) {
          if (i == 0) {
            // Set before starting the activity so the drawing loop shows the loading image at
            // once.
            mChangeActivity = true;
            changeActivity(GameActivity.class);
            break;
          }
          if (i == 1) {
            mChangeActivity = true;
            changeActivity(SelectLevelActivity.class);
            break;
          }
          if (i == 2) {
            mChangeActivity = true;
            ((Activity)mContext).finish();
          }
          break;
        }
      }
    }
  }
  
  private void recycleBitmaps() {
    Log.d("Menu View", "RecycleBitmaps() called");
    // The background bitmap is nulled at the end of this block, so a second call does nothing.
    if (mBackgroundImage != null) {
      mBackgroundImage.recycle();
      mBubbleImage.recycle();
      mCloudsImages[0].recycle();
      mCloudsImages[1].recycle();
      mLoadingImage.recycle();
      mLogoImage.recycle();
      for (int i = 0; i < mMenuImages.length; i++)
        mMenuImages[i].recycle();
      // Each bubble's bitmap is recycled and the bubble reference dropped.
      for (int i = 0; i < mBubbles.length; i++) {
        if (mBubbles[i].img != null) {
          mBubbles[i].img.recycle();
          mBubbles[i].img = null;
          mBubbles[i] = null;
        }
      }
      mBubbles = null;
      mBackgroundImage = null;
      mBubbleImage = null;
      mCloudsImages = null;
      mLoadingImage = null;
      mLogoImage = null;
      mMenuImages = null;
      mSurfaceHolder = null;
      mContext = null;
      mRes = null;
    }
  }
  
  /**
   * Written by changeActivity and read by its helper thread when building the Intent.
   */
  public Class<?> mNewActivity = null;
}
