/*
 * Level eleven: the same as Level1 apart from its number.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;

class Level11 extends Level1
{  
  public Level11(Context context)
  { 
    super(context); 
    number = 11;
  }
}
