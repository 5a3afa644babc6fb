/*
 * Drives the main menu and the level grid as drawn on a 480x800 screen. Touches hit the menu's
 * start, levels and exit boxes and the grid's locked and unlocked icons, back and menu keys are
 * sent, and pixels and started activities are checked. Screens come from phone.Launcher and are
 * torn down in finally blocks, and started intents are polled because the draw thread starts them.
 * The last tests call Functions.checkClickMenu and LevelsManager directly to pin down hit boxes at
 * their edges and the grid layout at two widths.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.garmelix.android.nimble_bubbles_lite.Check.assertNear;
import static ru.garmelix.android.nimble_bubbles_lite.Check.started;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import phone.Launcher;
import phone.Screen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
  // On a 480x800 screen: start 118..362 x 400..455, levels 168..312 x 485..533, exit 196..284 x 563..613
  private static final int BUTTON = 0xFFFFCA28, LOADING = 0xFF4A148C;
  /**
   * Grid icon colours: locked, unlocked, and the brown of a level number.
   */
  private static final int LOCKED = 0xFF616161, UNLOCKED = 0xFFFFE082, BROWN = 0xFF825000;

  private static MenuActivity menu() {
    // Built from the launcher intent, as the system would open the menu.
    return Robolectric.buildActivity(MenuActivity.class, Launcher.launcherIntent()).setup().get();
  }

  @Test
  public void startShiftsWhileHeldThenPlaysTheLastOpenedLevel() throws Exception {
    MenuActivity menu = menu();
    GameDB db = new GameDB(menu);
    // Level 1's data is read before level 2 is unlocked, which makes level 2 the last opened
    // level.
    db.getLevelData(1);
    db.unlockLevel(2);
    Screen screen = Launcher.show(menu);
    Intent in;
    try {
      screen.awaitFrames(3);
      // 240,427 lies in the start box.
      screen.touch(MotionEvent.ACTION_DOWN, 240, 427);
      screen.awaitFrames(2);
      // 366 is four pixels past start's right edge at 362, so the button colour there shows the
      // button drawn shifted right while pressed.
      assertEquals(BUTTON, screen.shot().getPixel(366, 427));
      screen.touch(MotionEvent.ACTION_UP, 240, 427);
      in = started(menu);
      screen.awaitFrames(2);
      // After the release, the start box shows the loading colour.
      assertEquals(LOADING, screen.shot().getPixel(240, 427));
    } finally {
      screen.destroy();
    }
    assertEquals(GameActivity.class.getName(), in.getComponent().getClassName());
    // No level extra is sent: GameActivity picks the last opened level itself, level 2 here, as
    // its underwater background shows below.
    assertFalse(in.hasExtra("level"));

    Screen game = Launcher.show(Robolectric.buildActivity(GameActivity.class, in).setup().get());
    try {
      game.awaitFrames(3);
      assertNear(Check.dimmed(Check.UNDERWATER), game.shot().getPixel(5, 5)); // level 2 is under water
    } finally {
      game.destroy();
    }
  }

  @Test
  public void levelsOpensTheGridWithOnlyLevelOneOpenAndNumbered() throws Exception {
    MenuActivity menu = menu();
    Screen screen = Launcher.show(menu);
    Intent in;
    try {
      screen.awaitFrames(3);
      // 240,509 lies in the levels box.
      screen.tap(240, 509);
      in = started(menu);
    } finally {
      screen.destroy();
    }
    assertEquals(SelectLevelActivity.class.getName(), in.getComponent().getClassName());

    SelectLevelActivity grid = Robolectric.buildActivity(SelectLevelActivity.class, in).setup().get();
    Screen levels = Launcher.show(grid);
    try {
      levels.awaitFrames(3);
      Bitmap shot = levels.shot();
      // icons of 80 px, four to a row from x 50 and y 40, 110 px apart; the 25th centred below
      assertEquals(UNLOCKED, shot.getPixel(60, 50));
      assertTrue("level 1 is numbered", Check.count(shot, BROWN, 50, 40, 130, 120) > 20);
      for (int n = 1; n < 24; n++) {
        // Icon n, counted from 0, sits in column n % 4 and row n / 4, 100 px apart across and 110
        // down. For n 5, level 6, the sample is 160,160. Levels 2 to 24 are locked and carry no
        // number.
        assertEquals("level " + (n + 1), LOCKED, shot.getPixel(60 + n % 4 * 100, 50 + n / 4 * 110));
        assertEquals(0, Check.count(shot, BROWN, 50 + n % 4 * 100, 40 + n / 4 * 110, 130 + n % 4 * 100, 120 + n / 4 * 110));
      }
      // Level 25, alone in the seventh row, is centred at x 200..280 and y 700..780.
      assertEquals(LOCKED, shot.getPixel(210, 710));

      // 290,80 falls in the first row's third icon, x 250..330.
      levels.tap(290, 80); // level 3 is locked
      // A locked level starts nothing, so started waits its full two seconds, and the grid stays
      // open.
      assertNull(started(grid));
      assertFalse(grid.isFinishing());
      // 90,80 is inside level 1, the only open icon: choosing it starts the game and finishes the
      // grid.
      levels.tap(90, 80);
      in = started(grid);
      assertTrue(grid.isFinishing());
    } finally {
      levels.destroy();
    }
    assertEquals(GameActivity.class.getName(), in.getComponent().getClassName());
    // The chosen level travels as the level extra.
    assertEquals(1, in.getIntExtra("level", -1));
  }

  @Test
  public void backFromTheGridReturnsToTheMenu() throws Exception {
    // Each key is tried on a fresh grid.
    for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU}) {
      SelectLevelActivity grid = Robolectric.buildActivity(SelectLevelActivity.class).setup().get();
      Check.key(grid, key);
      assertEquals(MenuActivity.class.getName(), started(grid).getComponent().getClassName());
      assertTrue(grid.isFinishing());
    }
  }

  @Test
  public void theGridDrawsAndOpensLevelsAgainAfterHome() throws Exception {
    ActivityController<SelectLevelActivity> grid = Robolectric.buildActivity(SelectLevelActivity.class).setup();
    Screen levels = Launcher.show(grid.get());
    levels.awaitFrames(3);
    // Stopping the activity and destroying the surface, as the window system does on home.
    grid.pause().stop(); // home: the window system takes the surface away
    levels.destroy();
    // The grid must draw again on a new surface; awaitFrames reports true once frames arrive.
    grid.restart().resume();
    levels.create();
    try {
      assertTrue(levels.awaitFrames(3));
      levels.tap(90, 80);
      assertEquals(GameActivity.class.getName(), started(grid.get()).getComponent().getClassName());
    } finally {
      levels.destroy();
    }
  }

  @Test
  public void exitAndBackCloseTheMenu() throws Exception {
    MenuActivity menu = menu();
    Screen screen = Launcher.show(menu);
    try {
      screen.awaitFrames(3);
      // 240,588 lies in the exit box: the menu finishes without starting anything.
      screen.tap(240, 588);
      assertTrue(menu.isFinishing());
      assertNull(started(menu));
    } finally {
      screen.destroy();
    }
    MenuActivity other = menu();
    Check.key(other, KeyEvent.KEYCODE_BACK);
    assertTrue(other.isFinishing());
  }

  @Test
  public void aMenuItemIsHitOnItsEdgesAndReleasedAnywhere() throws Exception {
    int[][] box = {{118, 400}, {362, 455}};
    // Both corners of the box count, so the bounds are inclusive; one pixel outside on either axis
    // does not.
    assertTrue(Functions.checkClickMenu(box, 118, 400));
    assertTrue(Functions.checkClickMenu(box, 362, 455));
    assertFalse(Functions.checkClickMenu(box, 117, 420));
    assertFalse(Functions.checkClickMenu(box, 200, 456));

    // a release away from every item puts the pressed one back and opens nothing
    MenuActivity menu = menu();
    Screen screen = Launcher.show(menu);
    try {
      screen.awaitFrames(3);
      screen.touch(MotionEvent.ACTION_DOWN, 240, 427);
      // Released at y 470, below start's bottom at 455 and above levels' top at 485.
      screen.touch(MotionEvent.ACTION_UP, 240, 470); // between start and levels
      screen.awaitFrames(2);
      // Start is drawn unshifted again: it no longer covers 366, past its right edge, but does
      // cover 120, two pixels inside its left edge.
      assertNotEquals(BUTTON, screen.shot().getPixel(366, 427));
      assertEquals(BUTTON, screen.shot().getPixel(120, 427));
      assertNull(started(menu));
      assertFalse(menu.isFinishing());
    } finally {
      screen.destroy();
    }
  }

  @Test
  public void gridPositionsFollowTheScreenWidth() throws Exception {
    Activity host = Robolectric.buildActivity(SelectLevelActivity.class).setup().get();
    GameDB db = new GameDB(host);
    db.getLevelData(1);
    // All 25 levels are unlocked, so any icon hit starts a game and levelAt returns its number.
    for (int n = 2; n <= 25; n++) db.unlockLevel(n);

    // narrower than 480: icons of 50 px, 15 px apart, the first row at x 37 and y 25
    assertEquals(1, levelAt(host, 320, 38, 26));
    // With 50 px icons 65 px apart, level 6, in the second column and row, spans x 102..152 and y
    // 90..140.
    assertEquals(6, levelAt(host, 320, 103, 91));
    // 160,440 falls in level 25, centred in the seventh row at x 135..185 and y 415..465.
    assertEquals(25, levelAt(host, 320, 160, 440));
    // x 36 is one pixel left of the first column.
    assertEquals(-1, levelAt(host, 320, 36, 26));
    // 480 and wider: icons of 80 px, 20 and 30 px apart
    assertEquals(-1, levelAt(host, 480, 38, 26));
    // 130,120 is level 1's far corner, counted as inside.
    assertEquals(1, levelAt(host, 480, 130, 120));
    // At 480, level 6 spans 150..230 on both axes: second column, second row.
    assertEquals(6, levelAt(host, 480, 152, 152));
    // Level 25 is centred at x 200..280, y 700..780.
    assertEquals(25, levelAt(host, 480, 240, 740));
  }

  /**
   * Builds a LevelsManager with null as its first argument, sizes it to the given width by 800,
   * and sends one release. It returns the level extra of what starts, or -1 when nothing starts
   * within the two seconds that started waits.
   */
  private static int levelAt(Activity host, int width, int x, int y) throws InterruptedException {
    LevelsManager grid = new LevelsManager(null, host);
    grid.updateLayoutSize(width, 800);
    grid.touchUp(x, y);
    Intent in = started(host);
    return in == null ? -1 : in.getIntExtra("level", 0);
  }
}
