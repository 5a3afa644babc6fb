/*
 * Draws and handles the level-selection grid on its own thread. The constructor decodes the images
 * and font and reads from GameDB which of the 25 levels are open. The first updateLayoutSize
 * scales the images and computes the icon grid, then sets mInitialized so that run starts drawing.
 * Each pass of run locks the surface and draws one of three things: the loading image once
 * mChangeActivity is set, nothing while paused, or the background with its icons. touchUp
 * hit-tests unlocked icons and starts GameActivity for the tapped level.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.SurfaceHolder;

class LevelsManager extends Thread
{

  //Поток отрисовки
  private boolean mRunning = false;

  //"Готова ли система"
  private boolean mInitialized = false;

  //Пауза игры
  public boolean mPause = false;

  //Смена Activity
  public boolean mChangeActivity = false;

  //Размеры мира
  public int mLayoutW = 1;
  public int mLayoutH = 1;
 
  //Работа с отрисовкой
  private SurfaceHolder mSurface;
  private Context mContext;
  private Resources mRes;

  //Изображения
  private boolean[] mLevelsLock = new boolean[25];
  private Bitmap mLoadingImage;
  private Bitmap mBackgroundImage;
  private Bitmap mLevelLockImage;
  private Bitmap mLevelUnlockImage;
  private Paint mTextStyle;
  
  private int[] mMargins = new int[2];
  
  private int[][] mPos = new int[25][2];
  
  
  public LevelsManager(SurfaceHolder surfaceHolder, Context context) 
  {
    mSurface = surfaceHolder;
    mContext = context;
    mRes = mContext.getResources();

    //Работаем над изображениями
    mLoadingImage = BitmapFactory.decodeResource(mRes, R.drawable.loading_bg);
    mBackgroundImage = BitmapFactory.decodeResource(mRes, R.drawable.menu_bg); 
    mLevelLockImage = BitmapFactory.decodeResource(mRes, R.drawable.level_icon_lock);
    mLevelUnlockImage = BitmapFactory.decodeResource(mRes, R.drawable.level_icon_unlock);
      
    mTextStyle =  new Paint(); 
    mTextStyle.setAntiAlias(true);    
    mTextStyle.setTextAlign(Paint.Align.CENTER);
    mTextStyle.setARGB(255, 130, 80, 0);
    mTextStyle.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/capitalist.ttf"));
    
    getLevels();

  }

  //Запуск и остановка потока
  public void setRunning(boolean run) 
  {
    mRunning = run;
  }

  //Поток
  @Override
    public void run() 
  {

    Canvas canvas;

    while (mRunning) 
    {
      canvas = null;
       
      try 
      {
        canvas = mSurface.lockCanvas();

        synchronized (mSurface) 
        {

          //Рисуем изо или пауза
          if (mPause) continue;
          if (mChangeActivity) drawLoadingImage (canvas);
          else if (mInitialized) 
          {

            refreshBackground(canvas);
            
            refreshLevels(canvas);

          }

        }

      } 
      catch (Exception e) 
      {

      } 
      finally 
      {
        // lockCanvas may return null; only a canvas that was actually locked is posted.
        if (canvas != null) 
        {
          mSurface.unlockCanvasAndPost(canvas);
        }
      }
    }

    // Bitmaps are freed only after the loop ends, so no drawing pass uses them once recycled.
    recycleBitmaps();
  }

  public void setInitialized(boolean initialized)
  {  
    mInitialized = initialized;   
  }

  public void updateLayoutSize(int w, int h)
  {
    mLayoutW = w;
    mLayoutH = h;

    // Positions and scaled images are built only on the first size report; a later size change
    // keeps the first layout. The flag is raised last, so drawing starts once everything exists.
    if (!mInitialized)
    {
      createPositions();
      setInitialized(true);
    }
  }
  
  private void getLevels ()
  { 
    GameDB gameDB = new GameDB(mContext);
    
    // GameDB level ids are 1-based; a level counts as locked when its opened value is 0 or below.
    for(int i = 0; i < 25; i++) mLevelsLock[i] = gameDB.getLevelData(i+1).getAsInteger("opened") <= 0;
  }

  
  private void createPositions()
  {  
    int marginX = 15;
    int marginY = 15;
    int imageSize = 50;
    
    if (mLayoutW >= 480) 
    { 
      marginX = 20;
      marginY = 30;
      imageSize = 80;
    }
   
    mMargins[0] = marginX;
    mMargins[1] = marginY;
    
    Log.d("Margins", "x="+mMargins[0]+" y="+mMargins[1]);
    
    //Увеличиваем изображения по размерам экрана
    mBackgroundImage = Functions.resizeImage(mBackgroundImage, mLayoutW, mLayoutH);
    mLoadingImage = Functions.resizeImage(mLoadingImage, mLayoutW, mLayoutH);
    mLevelLockImage = Functions.resizeImage(mLevelLockImage, imageSize, imageSize);
    mLevelUnlockImage = Functions.resizeImage(mLevelUnlockImage, imageSize, imageSize);
    mTextStyle.setTextSize(imageSize/2);
    
    //Позиции иконок уровней: сетка по 4 в ряд, последний уровень по центру
    for (int n = 0; n < mPos.length; n++)
    { 
       // The first x centers a row of four icons with three gaps. At width 480 it is (480 - (3*20
       // + 4*80))/2 = 50, so the row's icons sit at x 50, 150, 250 and 350.
       if (n == 0)    mPos[n][0] = (mLayoutW - (marginX*3 + imageSize*4))/2;
       else if (n == 24) 
       {  
         // Index 24 sits alone on the last row, centered: at width 480, (480 - 80)/2 = 200, one
         // row below index 23.
         mPos[n][0] = (mLayoutW - imageSize)/2;
         mPos[n][1] = mPos[n-1][1] + marginY + imageSize;
      }
      else if (n >= 4 && (n+1)%4 == 1) 
      {  
        // Indices 4, 8 and so on up to 20 start a new row in the first column. n-3 is the second
        // icon of the row above, so y grows by marginY + imageSize, which is 110 at width 480.
        mPos[n][0] = mPos[0][0];
        mPos[n][1] = mPos[n-3][1] + marginY + imageSize;
      }
      else  
      {  
        mPos[n][0] = mPos[n-1][0] + imageSize + marginX;
        mPos[n][1] = mPos[n-1][1];
      }
      
      // Row 0's y is set at the end of the first pass, before index 1 copies it. It equals marginY
      // + 10, so at width 480 the rows fall at y 40, 150, 260 and so on.
      if (n==0) mPos[n][1] = marginY + 10;
    }
    
    }

  //Экран загрузки
  private void drawLoadingImage(Canvas canvas) 
  {
    canvas.drawBitmap(mLoadingImage, 0, 0, null);
  }

  

 //Заполненить задний фон сетки
 private void refreshBackground(Canvas canvas) 
 { 
    canvas.drawBitmap(mBackgroundImage, 0, 0, null);
 }

  //Рисуем уровни сетки
 private void refreshLevels(Canvas canvas) 
 { 
   for (int n = 0; n < mPos.length; n++)
    { 
      canvas.drawBitmap(mLevelsLock[n] ? mLevelLockImage : mLevelUnlockImage, mPos[n][0], mPos[n][1], null);
      // Numbers appear only on unlocked icons, centered, with the baseline 1.4 text sizes below
      // the top (56 px for an 80 px icon). The lock image width serves for both icons because both
      // are scaled to the same size.
      if (!mLevelsLock[n]) canvas.drawText(""+(n+1), mPos[n][0] + mLevelLockImage.getWidth()/2, mPos[n][1] + mTextStyle.getTextSize()*1.4f, mTextStyle);
    }  
 }

  //Пальчико
  public void touchDown(int x, int y)
  {  
    
  }
  
  //Пальчико
  public void touchUp(int x, int y)
  { 
   
    if (mInitialized && !mPause && !mChangeActivity)
    {  
      for (int n = 0; n < mPos.length; n++)
      { 
        if (!mLevelsLock[n] && x>= mPos[n][0] && x <= mPos[n][0] + mLevelLockImage.getWidth() && y>= mPos[n][1] && y <= mPos[n][1] + mLevelLockImage.getHeight())
        { 
          // Setting this flag first makes the draw thread switch to the loading image and makes
          // touchUp ignore further taps.
          mChangeActivity = true;
          // mContext must be an Activity, since it is cast to one to finish this screen.
          Intent in = new Intent(mContext, GameActivity.class);
          in.putExtra("level", n+1);
          mContext.startActivity(in);
          ((Activity) mContext).finish();
        }
      }
    }
  }
  

  //Убираем ненужное
  public void recycleBitmaps() 
  {
    if (mBackgroundImage != null) 
    {
      mBackgroundImage.recycle();
      mLoadingImage.recycle();
      mLevelLockImage.recycle();
      mLevelUnlockImage.recycle();
      
      mBackgroundImage = null;
      mLoadingImage = null;
      mLevelLockImage = null;
      mLevelUnlockImage = null;
    }
  }

}
