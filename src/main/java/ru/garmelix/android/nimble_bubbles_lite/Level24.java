/*
 * Level twenty-four: the same as Level4, and so Level1, apart from its number.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;

class Level24 extends Level4
{  
  public Level24(Context context)
  { 
    super(context); 
    number = 24;
  }
}
