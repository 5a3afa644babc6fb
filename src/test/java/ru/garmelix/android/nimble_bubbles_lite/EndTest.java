/*
 * Plays level 1 or 2 through the real GameActivity on a drawn screen and checks what follows the
 * end of a level: the won and failed result screens, the stored record and unlock, and where
 * restart, next and menu lead. The helpers burst bubbles or send them off the top while the test
 * holds the Screen's lock, so the draw thread only sees the change on its next frame. The test
 * then waits a few frames before reading pixels or state. Taps that swap the level also go through
 * the lock.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.garmelix.android.nimble_bubbles_lite.Check.assertNear;
import static ru.garmelix.android.nimble_bubbles_lite.Check.bubbles;
import static ru.garmelix.android.nimble_bubbles_lite.Check.count;
import static ru.garmelix.android.nimble_bubbles_lite.Check.field;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import phone.Screen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EndTest {
  // The result field lies at 5..475 x 235..565 on 480x800, its icons 65 px wide:
  // won: restart at 305,480, next at 390,480, menu at 390,395; failed: restart at 305,480, menu at 390,480
  private static final int WIN_TITLE = 0xFF734628, FAIL_TITLE = 0xFF961400, HIGHSCORE = 0xFFBE0000;
  private static final int RESTART = 0xFFFFA726, NEXT = 0xFF7CB342, MENU = 0xFF3949AB;

  /** Bursts up to n bubbles through Bubbles, as touches on them would; call holding the screen. */
  private static void burst(Bubbles bubbles, int n) {
    // Makes up to ten passes, since one pass only reaches the group loaded at that moment;
    // PlayRulesTest shows level 1's next group appears once the first 100 are used up. The loop
    // stops as soon as n is spent or the level has ended.
    for (int round = 0; n > 0 && !bubbles.mEndGame && round < 10; round++) {
      // Walks a copy, so bursting, which may load the next group into Bubbles, does not change the
      // list being iterated.
      for (GameBubble b : new ArrayList<>(bubbles.getBubbles())) {
        if (b.bursted || b.missed || n <= 0 || bubbles.mEndGame) continue;
        n--;
        // Types at or above SCORE_BUBBLE_500 take the score path; every other non-bomb type,
        // whatever it is, is burst as a simple bubble.
        if (b.type == Bubbles.BOMB_BUBBLE) bubbles.bombBubbleDetonate(b);
        else if (b.type >= Bubbles.SCORE_BUBBLE_500) bubbles.scoreBubbleBurst(b);
        else bubbles.simpleBubbleBurst(b);
      }
    }
  }

  /** Sends n live bubbles to the top edge: the draw thread misses them on its next frame. */
  private static void miss(Bubbles bubbles, int n) {
    // A bubble at minus its own height lies wholly above the top edge, which nextPos treats as
    // missed. The post-decrement lets exactly n bubbles move.
    for (GameBubble b : bubbles.getBubbles())
      if (!b.bursted && !b.missed && n-- > 0) b.posY = -b.imgH;
  }

  private static void won(GameActivity game, Screen screen) throws Exception {
    synchronized (screen) {
      // Integer.MAX_VALUE means every reachable bubble; the lock keeps the draw thread from moving
      // or drawing them mid-change.
      burst(bubbles(game), Integer.MAX_VALUE);
    }
    // Three frames give the draw thread time to count the bursts, end the level and draw the
    // result.
    screen.awaitFrames(3);
    assertTrue(game.mGame.mEndGame);
  }

  private static void tap(Screen screen, int x, int y) {
    synchronized (screen) { // between two frames, as the level is swapped under the draw thread
      screen.tap(x, y);
    }
  }

  @Test
  public void aWinStoresTheRecordUnlocksLevelTwoShowsABetterScoreAndGoesOn() throws Exception {
    GameActivity game = Check.game(1);
    Screen screen = Check.play(game);
    try {
      won(game, screen);
      Bitmap shot = screen.shot();
      // Bursting all 200 bubbles of level 1 scores 2000, the level's first record, so the
      // highscore text is drawn.
      assertTrue(count(shot, WIN_TITLE, 5, 235, 475, 330) > 100);
      assertTrue("new highscore", count(shot, HIGHSCORE, 5, 235, 475, 565) > 20);
      assertEquals(RESTART, shot.getPixel(315, 490));
      assertEquals(NEXT, shot.getPixel(400, 490));
      assertEquals(MENU, shot.getPixel(400, 405));
      // The win sound is checked on Robolectric's shadow of the game's SoundPool.
      assertTrue(shadowOf(bubbles(game).mBubblesSounds.mSoundPool).wasResourcePlayed(R.raw.game_win));
      GameDB db = new GameDB(game);
      // The record and the unlock of level 2 are read from a fresh GameDB, so they come from
      // storage.
      assertEquals(2000, db.getHighscore(1));
      assertEquals(2, db.getLastOpenedLevel());

      // 337,512 is the centre of restart, whose corner is 305,480 and size 65 px.
      tap(screen, 337, 512); // restart, and the same score again is no new highscore
      screen.awaitFrames(2);
      // After restart the intro shows again, dimmed over the forest; the two taps dismiss it and
      // the info before the second win.
      assertNear(Check.dimmed(Check.FOREST), screen.shot().getPixel(5, 600));
      screen.tap(240, 400);
      screen.tap(240, 400);
      won(game, screen);
      // The same 2000 only matches the record, so no highscore text appears.
      assertEquals(0, count(screen.shot(), HIGHSCORE, 5, 235, 475, 565));

      // 422,512 is the centre of next. Level 2 then starts under water with 300 bubbles and no
      // score.
      tap(screen, 422, 512);
      screen.awaitFrames(2);
      assertNear(Check.dimmed(Check.UNDERWATER), screen.shot().getPixel(5, 600));
      assertEquals(2, ((Level) field(game.mGame, "mLevel")).getNumber());
      assertEquals(300, bubbles(game).mAllBubbles);
      assertEquals(0, bubbles(game).mScores);
    } finally {
      screen.destroy();
    }
  }

  @Test
  public void aFailedLevelRestartsFromItsIntroWithFreshCounts() throws Exception {
    GameActivity game = Check.game(1);
    Screen screen = Check.play(game);
    try {
      Bubbles bubbles = bubbles(game);
      synchronized (screen) {
        // 120 bursts leave 80 of 200 bubbles, with 70 of the 190 still required.
        burst(bubbles, 120);
        // Bursting the last listed bubble as a 1000 bubble adds points without lowering the
        // required count.
        GameBubble thousand = bubbles.getBubbles().get(bubbles.getBubbles().size() - 1);
        thousand.type = thousand.img = Bubbles.SCORE_BUBBLE_1000; // as a level with them places one
        bubbles.scoreBubbleBurst(thousand);
        miss(bubbles, 11); // 80 left, 70 must burst: 69 left is too few
      }
      // Three frames for the draw thread to see the misses and draw the failed result.
      screen.awaitFrames(3);
      assertTrue(game.mGame.mEndGame);
      Bitmap shot = screen.shot();
      assertTrue(count(shot, FAIL_TITLE, 5, 235, 475, 330) > 100);
      assertEquals(RESTART, shot.getPixel(315, 490));
      assertEquals(MENU, shot.getPixel(400, 490));
      // A failed screen shows no next icon anywhere in the result field.
      assertEquals(0, count(shot, NEXT, 5, 235, 475, 565));
      assertTrue(shadowOf(bubbles.mBubblesSounds.mSoundPool).wasResourcePlayed(R.raw.game_fail));

      // Restart sits at the same place on both results.
      tap(screen, 337, 512);
      screen.awaitFrames(2);
      assertFalse(game.mGame.mEndGame);
      assertNear(Check.dimmed(Check.FOREST), screen.shot().getPixel(5, 600));
      // Restart resets every counter, including the not-required count the 1000 bubble raised. It
      // also reloads level 1's 200 bubbles and 190 required.
      assertEquals(0, bubbles.mScores);
      assertEquals(0, bubbles.mBurstedBubbles);
      assertEquals(0, bubbles.mMissedBubbles);
      assertEquals(0, bubbles.mNotRequiredBubbles);
      assertEquals(200, bubbles.mAllBubbles);
      assertEquals(190, bubbles.mMustBubbles);
    } finally {
      screen.destroy();
    }
  }

  @Test
  public void menuOnEitherResultScreenReturnsToTheMainMenu() throws Exception {
    // Runs once for a won and once for a failed level 1, each with its own activity and screen.
    for (boolean win : new boolean[] {true, false}) {
      GameActivity game = Check.game(1);
      Screen screen = Check.play(game);
      try {
        if (win) {
          won(game, screen);
        } else {
          synchronized (screen) {
            // Eleven misses leave 189 of 200 bubbles, one fewer than the 190 that must burst,
            // which fails the level.
            miss(bubbles(game), 11);
          }
          screen.awaitFrames(3);
        }
        // Menu's centre is 422,427 on the won screen, where menu sits at 390,395, and 422,512 on
        // the failed one, where it sits at 390,480.
        tap(screen, 422, win ? 427 : 512);
        // Check.started polls for up to two seconds, because the draw thread starts the activity.
        assertEquals(MenuActivity.class.getName(), Check.started(game).getComponent().getClassName());
        assertTrue(game.isFinishing());
      } finally {
        screen.destroy();
      }
    }
  }

  @Test
  public void pastLevelTwoTheLiteBuildOffersTheFullVersion() throws Exception {
    // Runs once accepting and once declining the offer, each on a fresh level 2 game.
    for (boolean yes : new boolean[] {true, false}) {
      GameActivity game = Check.game(2);
      Screen screen = Check.play(game);
      try {
        won(game, screen);
        // Next after winning level 2 shows a dialog instead of loading level 3.
        tap(screen, 422, 512);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        offer.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets any work the click queued on the main thread run before the
        // started activity is polled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent in = Check.started(game);
        if (yes) {
          assertEquals(Intent.ACTION_VIEW, in.getAction());
          // Accepting opens a view of the full game's market page; declining returns to the menu.
          assertEquals("market://details?id=ru.garmelix.android.nimble_bubbles", in.getDataString());
        } else {
          assertEquals(MenuActivity.class.getName(), in.getComponent().getClassName());
        }
        // Either way the level stays 2, and level 3 stays closed in the database.
        assertEquals(2, ((Level) field(game.mGame, "mLevel")).getNumber());
        assertEquals(0, (int) new GameDB(game).getLevelData(3).getAsInteger("opened"));
      } finally {
        screen.destroy();
      }
    }
  }
}
