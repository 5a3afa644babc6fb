/*
 * Level fourteen: the same as Level4, and so Level1, apart from its number.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;

class Level14 extends Level4
{  
  public Level14(Context context)
  { 
    super(context); 
    number = 14;
  }
}
