/*
 * Level sixteen: the same as Level1 apart from its number.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;

class Level16 extends Level1
{  
  public Level16(Context context)
  { 
    super(context); 
    number = 16;
  }
}
