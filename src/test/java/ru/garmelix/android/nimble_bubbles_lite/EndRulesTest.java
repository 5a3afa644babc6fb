/*
 * Checks the end-of-level rules with no running screen. GameDB is driven directly to show how
 * level records, highscores and unlocks persist, each read going through a fresh GameDB instance.
 * A GameHandler draws its won and failed result screens on an offscreen canvas to show where their
 * icons answer taps.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EndRulesTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void aRecordIsKeptUnlessBeatenOrMatched() {
    GameDB db = new GameDB(context);
    // Both calls report success, yet the second, lower score leaves the stored 500 and its 50
    // bursted bubbles in place, as the next two reads show.
    assertTrue(db.updateLevelRecord(1, 50, 500));
    assertTrue(db.updateLevelRecord(1, 40, 400));
    assertEquals(500, new GameDB(context).getHighscore(1));
    assertEquals(50, (int) new GameDB(context).getLevelData(1).getAsInteger("bursted"));
    // A score equal to the record, 500, does replace the stored row: bursted moves from 50 to 60.
    db.updateLevelRecord(1, 60, 500);
    assertEquals(60, (int) new GameDB(context).getLevelData(1).getAsInteger("bursted"));
  }

  @Test
  public void theLastOpenedLevelEndsAtTheFirstLockedOne() {
    GameDB db = new GameDB(context);
    assertEquals(1, db.getLastOpenedLevel());
    db.getLevelData(1);
    assertTrue(db.unlockLevel(2));
    assertEquals(1, (int) db.getLevelData(2).getAsInteger("opened"));
    // Level 4 opens while level 3 stays locked, so the last opened level stops at 2, the level
    // before the first gap.
    assertTrue(db.unlockLevel(4));
    assertEquals(2, db.getLastOpenedLevel());
    // Unlocking 26 reports success but adds no level: the list read back still holds 25.
    assertTrue("past the last level", db.unlockLevel(26));
    assertEquals(25, new GameDB(context).getLevelsFromDB().length);
  }

  @Test
  public void resultIconsAnswerOnlyOnTheScreenDrawn() {
    Bitmap bg = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
    // The background bitmap is blank: only where the icons answer matters here, not how they look.
    GameHandler end = new GameHandler(context, context.getResources(), new Level1(context), 480, 800, bg, 0);

    // Icons are 65 px squares with inclusive edges. 305,480 and 370,545 are restart's corners,
    // 420,500 falls in next and 420,420 in menu. 304 is one pixel left of restart, and 340,420
    // lies above restart, where a won screen has nothing.
    end.endGame(canvas, 2000, 190, 10); // won: restart 305, next 390 at y 480; menu 390 at y 395
    assertEquals(0, end.clickOnEndWin(305, 480));
    assertEquals(0, end.clickOnEndWin(370, 545));
    assertEquals(1, end.clickOnEndWin(420, 500));
    assertEquals(2, end.clickOnEndWin(420, 420));
    assertEquals(-1, end.clickOnEndWin(304, 500));
    assertEquals(-1, end.clickOnEndWin(340, 420));
    // clickOnEndFail answers -1 until a failed result has been drawn.
    assertEquals("the fail icons are not yet placed", -1, end.clickOnEndFail(340, 500));

    // On the failed screen menu moves to 390,480 but still answers 2, the same code as on the won
    // screen. 380 falls in the gap between restart's right edge at 370 and menu at 390, and
    // 420,420, where the won menu sat, no longer answers.
    end.endGame(canvas, 100, 189, 11); // failed: restart 305, menu 390 at y 480
    assertEquals(0, end.clickOnEndFail(340, 500));
    assertEquals(2, end.clickOnEndFail(420, 500));
    assertEquals(-1, end.clickOnEndFail(380, 500));
    assertEquals(-1, end.clickOnEndFail(420, 420));
  }
}
