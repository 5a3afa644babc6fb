/*
 * Level thirteen: the same as Level3, and so Level1, apart from its number.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;

class Level13 extends Level3
{  
  public Level13(Context context)
  { 
    super(context); 
    number = 13;
  }
}
