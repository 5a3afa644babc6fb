/*
 * Level twenty-five: the same as Level5, and so Level1, apart from its number.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;

class Level25 extends Level5
{  
  public Level25(Context context)
  { 
    super(context); 
    number = 25;
  }
}
