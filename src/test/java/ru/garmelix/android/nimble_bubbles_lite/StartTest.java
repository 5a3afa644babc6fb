/*
 * Starts MenuActivity from the launcher intent under Robolectric and checks the levels and sound
 * setting that GameDB reports. Only then does it show the activity's surface on a Screen and
 * sample pixels once frames are posted.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import phone.Launcher;
import phone.Screen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

  @Test
  public void launcherStartsTheMenuWithAFreshStoreAndItDraws() throws Exception {
    MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, Launcher.launcherIntent()).setup().get();

    GameDB db = new GameDB(menu);
    ContentValues[] levels = db.getLevelsFromDB();
    assertEquals(25, levels.length);
    for (int i = 0; i < levels.length; i++) {
      // Expects the first level opened and every other closed; the message names the failing
      // level.
      assertEquals("level " + (i + 1), i == 0 ? 1 : 0, (int) levels[i].getAsInteger("opened"));
    }
    assertEquals(1, db.getSoundStatus());

    Screen screen = Launcher.show(menu);
    try {
      // This fails rather than hangs if no frame arrives within a second.
      assertTrue(screen.awaitFrames(10));
      Bitmap shot = screen.shot();
      assertEquals(0xFFFF7043, shot.getPixel(240, 100)); // the logo
      assertEquals(0xFFFFCA28, shot.getPixel(130, 410)); // the start word's button
    } finally {
      // Runs surfaceDestroyed on the callbacks even after a failed assertion.
      screen.destroy();
    }
  }
}
