/*
 * Level seventeen: the same underwater Level2 apart from its number.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;

class Level17 extends Level2
{  
  public Level17(Context context)
  { 
    super(context); 
    number = 17;
  }
}
