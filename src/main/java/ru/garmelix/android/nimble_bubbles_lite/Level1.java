/*
 * Describes one game level and draws its cloud scenery. Level data is fixed in the constructor and
 * read through the getters. animationAfter loads a cloud bitmap on its first call. After that,
 * every frame moves each cloud one pixel right, and a cloud that passes its end point restarts on
 * a new random path. Subclasses reuse all of this and only reassign the protected fields.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Locale;
import java.util.Random;

class Level1 implements Level
{
  private Context context;
  
  //Сведения об уровне
  protected String background;
  protected String info;
  protected int number;
  protected int bubbles;
  protected int must;
  protected int[] special;
  /**
   * This constructor does not assign speed, so getSpeed returns the float default 0 unless a
   * subclass sets it.
   */
  protected float speed;
  
  //Облора к фоновой картинки (облака)
  private int[][] cloudsPos;
  /**
   * Holds the x at which each cloud gets a new path; cloudsPos holds its current x in [0] and y in
   * [1].
   */
  private int[] endCloudsPos; 
  private Bitmap cloud = null; 
  private int clouds = 2;
  
  private Random rand = new Random();
  
  public Level1(Context context)
  {   
    this.context = context;
    
    background = "levels/forest_bg.jpg";
    info = "levels/simple_bubble_info.png";
    number = 1;
    bubbles = 200;
    must = 190;
    special = new int[6];
  }
  
  /**
   * Loaded lazily on the first frame, since the cloud size depends on diffPrc, which is only known
   * while drawing.
   */
  private void loadBitmaps(int layoutW, int layoutH, int diffPrc)
  {
   cloud = Bitmap.createScaledBitmap(Functions.createBitmapFromAssets(context, "levels/forest_cloud.png"), 
                                     Functions.diffPercent(342, diffPrc), 
                                     Functions.diffPercent(84, diffPrc), true);
    
    //Координаты отрисовки облаков
    cloudsPos = new int[3][2];
    endCloudsPos = new int[3];
        
    createCloudsWay(layoutW, layoutH);
    
  }
  
  
  private void createCloudsWay(int layoutW, int layoutH)
  {
    //Перебираем массив координат отрисовки облаков
     for (int i=0; i<clouds; i++)
       { 
         createCloudWay (i, layoutW, layoutH);
       }
   
  }
  
  private void createCloudWay (int i, int layoutW, int layoutH)
  { 
    // The y lands between -40 and 159. The x starts left of the screen by the cloud width plus
    // 0–449 px, so each cloud slides in from off-screen, and it respawns once x reaches 570–999.
    cloudsPos[i][1] = rand.nextInt(200) - 40;
    cloudsPos[i][0] = -(rand.nextInt(450) + cloud.getWidth());
    endCloudsPos[i] = rand.nextInt(430)+570;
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
    // In a Russian locale every '/' becomes '/ru_', so levels/simple_bubble_info.png turns into
    // levels/ru_simple_bubble_info.png.
    if (Locale.getDefault().getLanguage().equals("ru") && info != null)
      return info.replace("/", "/ru_");
    return info;
  }
  
  @Override
  public void animationBefore(Canvas canvas, int layoutW, int layoutH, int diffPrc)
  {}

  @Override
  public void animationAfter(Canvas canvas, int layoutW, int layoutH, int diffPrc)
  { 
    // cloud doubles as the loaded flag, so the first frame, and the first one after
    // recycleBitmaps, builds the bitmap and rerolls the paths before cloudsPos is read.
    if (cloud == null) loadBitmaps(layoutW, layoutH, diffPrc);
   
    for (int i=0; i<clouds; i++)
    {  
      if (cloudsPos[i][0] >= endCloudsPos[i]) createCloudWay (i, layoutW, layoutH);
      else  cloudsPos[i][0]++;
      
      canvas.drawBitmap(cloud, cloudsPos[i][0], cloudsPos[i][1], null);
    }
    
  }
  
  @Override
  public void recycleBitmaps()
    { 
      if (cloud != null)
      { 
        cloud.recycle();
        cloud = null;
      }
   
    }
  
}
