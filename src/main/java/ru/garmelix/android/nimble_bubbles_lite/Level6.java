/*
 * Level six: the same as Level1 apart from its number.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;

class Level6 extends Level1
{  
  public Level6(Context context)
  { 
    super(context); 
    number = 6;
  }
}
