/*
 * Level eight: the same as Level3, and so Level1, apart from its number.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;

class Level8 extends Level3
{  
  public Level8(Context context)
  { 
    super(context); 
    number = 8;
  }
}
