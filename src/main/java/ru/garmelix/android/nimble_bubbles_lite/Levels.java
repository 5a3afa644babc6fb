/*
 * Builds one instance of each of the 25 levels and hands them out by 1-based number.
 * recycleBitmaps frees every level's bitmaps and then drops the whole array.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;

public class Levels extends Thread
{
  public Level level[] = null;
  
  public Levels(Context context)
  {
   level = new Level[25];  
   
   level[0] = new Level1(context);
   level[1] = new Level2(context);  
   level[2] = new Level3(context); 
   level[3] = new Level4(context); 
   level[4] = new Level5(context); 
   level[5] = new Level6(context); 
   level[6] = new Level7(context); 
   level[7] = new Level8(context); 
   level[8] = new Level9(context); 
   level[9] = new Level10(context); 
   level[10] = new Level11(context); 
   level[11] = new Level12(context); 
   level[12] = new Level13(context); 
   level[13] = new Level14(context); 
   level[14] = new Level15(context); 
   level[15] = new Level16(context); 
   level[16] = new Level17(context); 
   level[17] = new Level18(context); 
   level[18] = new Level19(context); 
   level[19] = new Level20(context); 
   level[20] = new Level21(context); 
   level[21] = new Level22(context); 
   level[22] = new Level23(context); 
   level[23] = new Level24(context); 
   level[24] = new Level25(context); 
    
  }
  
  public Level get(int num)
  {            
    // num is 1-based, so get(1) returns level[0]. Any num outside 1..25 throws
    // ArrayIndexOutOfBoundsException.
    return level[num-1];
  }
  
  public Level[] getAll()
  { 
    return level;
  }
  public void recycleBitmaps()
  { 
    for (int i=0; i<level.length; i++) level[i].recycleBitmaps();
    System.gc();
    // The array itself is released, so get and getAll must not be called after this.
    level = null;
  }
}
