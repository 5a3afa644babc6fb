/*
 * Level twelve: the same underwater Level2 apart from its number.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;

class Level12 extends Level2
{  
  public Level12(Context context)
  { 
    super(context); 
    number = 12;
  }
}
