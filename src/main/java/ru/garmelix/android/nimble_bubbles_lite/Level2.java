/*
 * Describes the underwater level, with five fish drawn in animationBefore. fishs starts at 0 and
 * serves as the not-yet-loaded flag. The first frame loads two fish images and gives each fish a
 * random path. Every frame then moves each fish one pixel toward its end x, and when it arrives,
 * rerolls that fish's path, look and direction. As in Level1, level data is fixed in the
 * constructor and read through the getters.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.Locale;
import java.util.Random;

class Level2 implements Level
{
  private Context context;
  
  //Сведения об уровне
  protected String background;
  protected String info;
  protected int number;
  protected int bubbles;
  protected int must;
  protected int[] special;
  protected float speed;
  
  private Random rand = new Random();
 
  
  //Рыбы
  private int[][] fishPos;
  private int[] fishDir;
  private int[] endFishPos;
  private int[] fishType;
  private Bitmap[] fish = new Bitmap[2];
  private int fishs = 0;
  
  public Level2(Context context)
  {
    this.context = context;
    
    background = "levels/underwater_bg.jpg";
    info = "levels/bomb_bubble_info.png";
    number = 2;
    bubbles = 300;
    must = 290;
    special = new int[6];
    // Of the six special entries only slots 0 and 4 are non-zero, with 5 and 1; Level1 leaves all
    // six at 0.
    special[0] = 5;
    special[4] = 1;
  }
    
  private void loadBitmaps(int layoutW, int layoutH, int diffPrc)
  { 
    fishs = 5;
    fish[0] = Functions.resizeImage(Functions.createBitmapFromAssets(context, "levels/underwater_fish_1.png"), Functions.diffPercent(90, diffPrc), Functions.diffPercent(45, diffPrc)); 
    fish[1] = Functions.resizeImage(Functions.createBitmapFromAssets(context, "levels/underwater_fish_2.png"), Functions.diffPercent(90, diffPrc), Functions.diffPercent(45, diffPrc));
    
    //Рыбы
    fishPos = new int[fishs][2];
    endFishPos = new int[fishs];
    fishDir = new int[fishs];
    fishType = new int[fishs];
    
    createFishsWay(layoutW, layoutH);
 
  }
  
  
  private void createFishsWay(int layoutW, int layoutH)
  {
    //Перебираем массив координат отрисовки рыб
     for (int i=0; i<fishs; i++)
       {  
         createFishWay (i, layoutW, layoutH);
       }
  }
  
  private void createFishWay(int i, int layoutW, int layoutH)
  {  
    // nextInt(10) > 5 holds only for 6 to 9, so dir is 1 four times in ten. A fish with dir 1
    // starts right and swims left; one with dir -1 starts left and swims right.
    fishDir[i] = (rand.nextInt(10) > 5) ? 1 : -1;
    fishPos[i][0] = (rand.nextInt(450) + 90)*fishDir[i];
    fishPos[i][1] = rand.nextInt(945)+5;
    endFishPos[i] = (rand.nextInt(800) + 200)* fishDir[i] * -1;
    // Draws 0 to 5 give type 0, so six fish in ten use the first image.
    fishType[i] = (rand.nextInt(10) <= 5) ? 0 : 1;
    
    // Moves positive coordinates in 1..600 up by 600, so start and end points stay outside that
    // band. Example: dir 1 with draws 100 and 300 gives start 190, raised to 790, and end -500, so
    // the fish swims left from 790 to -500.
    if (fishPos[i][0] > 0 && fishPos[i][0] <= 600)  fishPos[i][0] =  fishPos[i][0] + 600;
    if (endFishPos[i] > 0 && endFishPos[i] <= 600)  endFishPos[i] =  endFishPos[i] + 600;
  }
  
  @Override
  public int getNumber()
  {  
    return number;
  }
  
  @Override
  public int getBubbles()
  { 
    return bubbles;
  }
  
  @Override
  public int[] getSpecialBubbles()
  { 
    return special;
  }
  
  @Override
  public int getMustBubbles()
  { 
    return must;
  }
  
  @Override
  public float getSpeed()
  {  
    return speed; 
  }
  
  @Override
  public String getBackground()
  {  
    return background;
  }
   
  @Override
  public String getInfo()
  {  
    if (Locale.getDefault().getLanguage().equals("ru") && info != null)
      return info.replace("/", "/ru_");
    return info;
  }
  @Override
  public void animationBefore(Canvas canvas, int layoutW, int layoutH, int diffPrc)
  { 
    if (fishs == 0) loadBitmaps(layoutW, layoutH, diffPrc);
  
    
    for (int i=0; i<fishs; i++)
    {  
      
      // Because && binds tighter than ||, a fish respawns once it reaches its end from its side;
      // otherwise it steps one pixel against dir.
      if (fishDir[i] < 0 && fishPos[i][0] >= endFishPos[i] || fishDir[i] > 0 && fishPos[i][0] <= endFishPos[i])  createFishWay(i, layoutW, layoutH);
      else  fishPos[i][0] = fishPos[i][0] + fishDir[i] * -1;
            
      if (fishDir[i] > 0)
      { 
          // setScale(-1,1) mirrors about x=0 before the translate, so a dir 1 fish faces left and
          // its image spans x-width to x.
          Matrix matrix = new Matrix();
          matrix.setScale(-1, 1);
          matrix.postTranslate(fishPos[i][0], fishPos[i][1]);
          canvas.drawBitmap(fish[fishType[i]], matrix, null);
      }
      else canvas.drawBitmap(fish[fishType[i]], fishPos[i][0], fishPos[i][1], null);
    }
  } 
     
  
  @Override
  public void animationAfter(Canvas canvas, int layoutW, int layoutH, int diffPrc)
  { }
  
  @Override
  public void recycleBitmaps()
    {   
      if (fish != null && fish[0] != null)
      {  
       fish[0].recycle();
       fish[1].recycle();
        
        fish = null;
      }  
    }
  
}
