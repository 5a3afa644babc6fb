/*
 * Level twenty-one: the same as Level1 apart from its number.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;

class Level21 extends Level1
{  
  public Level21(Context context)
  { 
    super(context); 
    number = 21;
  }
}
