/*
 * Level twenty-three: the same as Level3, and so Level1, apart from its number.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;

class Level23 extends Level3
{  
  public Level23(Context context)
  { 
    super(context); 
    number = 23;
  }
}
