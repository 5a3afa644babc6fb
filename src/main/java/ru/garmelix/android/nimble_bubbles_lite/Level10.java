/*
 * Level ten: the same as Level5, and so Level1, apart from its number.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;

class Level10 extends Level5
{  
  public Level10(Context context)
  { 
    super(context); 
    number = 10;
  }
}
