package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;

/**
 * Level 16 reuses Level1's settings and only changes the number.
 */
class Level16 extends Level1
{  
  public Level16(Context webContext)
  { 
    super(webContext); 
    number = 16;
  }
}
