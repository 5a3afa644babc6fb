/*
 * Level twenty: the same as Level5, and so Level1, apart from its number.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;

class Level20 extends Level5
{  
  public Level20(Context context)
  { 
    super(context); 
    number = 20;
  }
}
