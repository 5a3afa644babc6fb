/*
 * Hosts the menu view and maps activity lifecycle calls onto its manager's pause and
 * change-activity flags.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class MenuActivity extends Activity 
{
  private MenuView mMenuView;
  private MenuManager mMenu;
  
  @Override
  public void onCreate (Bundle savedInstanceState) 
  {  
    Log.d("Menu Activity", "create");
    super.onCreate(savedInstanceState);
    // Opening and closing the writable database before the view exists makes any work GameDB does
    // on open run before the menu appears.
    GameDB gameDB = new GameDB(this);
    gameDB.getWritableDatabase();
    gameDB.close();
    
    mMenuView = new MenuView(this, null);
    mMenu = mMenuView.mMenuManager;
    setContentView(mMenuView);
  }
  
  @Override
  public void onResume() 
  {
    Log.d("Menu Activity", "resume");
    super.onResume();
    mMenu.mPause = false;
  }
  
  @Override
  public void onPause()
  { 
    Log.d("Menu Activity", "pause");
    super.onPause();
    
    // While switching to another screen, the activity tears itself down at once rather than just
    // pausing the menu.
    if (mMenu.mChangeActivity) onDestroy();
    else mMenu.mPause = true;
    System.gc();
  }
                                                                       

  @Override
  public void onDestroy()
  { 
    Log.d("Menu Activity", "destroy");
    super.onDestroy();
    mMenu = null;
    mMenuView = null;
    System.gc();
    finish();
  }
  
}
