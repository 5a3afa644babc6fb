/*
 * Level four: the same as Level1 apart from its number.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;

class Level4 extends Level1
{  
  public Level4(Context context)
  { 
    super(context); 
    number = 4;
  }
}
