/*
 * Level twenty-two: the same underwater Level2 apart from its number.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;

class Level22 extends Level2
{  
  public Level22(Context context)
  { 
    super(context); 
    number = 22;
  }
}
