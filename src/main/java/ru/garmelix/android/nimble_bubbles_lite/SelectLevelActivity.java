package ru.garmelix.android.nimble_bubbles_lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Host activity for the level selection screen.
 */
public class SelectLevelActivity extends Activity {
  SelectLevelView mLevelsView;
  LevelsManager mLevels;
    
  // Вызывается при создании активности.
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.d("Game Activity", "create");
    super.onCreate(savedInstanceState);
    mLevelsView = new SelectLevelView(this, null);
    mLevels = mLevelsView.mLevelsManager;
    setContentView(mLevelsView);
  }

  // Вызывается при возобновлении работы активности.
  @Override
  public void onResume() {
    // Всегда вызывайте суперкласс для обработки.
    Log.d("Game Activity", "resume");
    super.onResume();
  }

  // Ставит игру на паузу, когда активность получает паузу.
  @Override
  public void onPause() {
    // Всегда вызывайте суперкласс для обработки.
    Log.d("Game Activity", "pause");
    super.onPause();
    // When leaving for another screen the activity is torn down at once; otherwise drawing is only
    // paused.
    if (mLevels.mChangeActivity)
      onDestroy();
    else
      mLevels.mPause = true;
    System.gc();
  }
    
  // Вызывается при удалении активности.
  @Override
  public void onDestroy() {
    Log.d("Game Activity", "destroy");
    // Всегда вызывайте суперкласс для обработки.
    super.onDestroy();
    // The references are dropped so the view and its manager can be collected.
    mLevels = null;
    mLevelsView = null;
    System.gc();
    finish();
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:
    case KeyEvent.KEYCODE_MENU:
      // Setting the flag first makes the following onPause take the teardown path instead of
      // pausing.
      mLevels.mChangeActivity = true;
      Intent in = new Intent(this, MenuActivity.class);
      startActivity(in);
      finish();
      break;
    }
    return true;
  }
}
