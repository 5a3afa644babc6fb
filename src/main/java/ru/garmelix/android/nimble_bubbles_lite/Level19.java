/*
 * Level nineteen: the same as Level4, and so Level1, apart from its number.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;

class Level19 extends Level4
{  
  public Level19(Context context)
  { 
    super(context); 
    number = 19;
  }
}
