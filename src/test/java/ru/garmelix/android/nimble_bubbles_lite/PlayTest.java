/*
 * Plays levels 1 and 2 through GameActivity on a drawn screen while the draw thread runs. It
 * covers the intro and info before play, rising bubbles, clouds and fish, how each bubble type
 * bursts with its points and sound, the bomb's square, and the pause field's menu, info and sound
 * icons. Bubbles are chosen with tappable and read or changed only while holding the Screen's
 * lock, so the draw thread cannot move them between choosing and tapping. Waits are bounded loops
 * of frames, during which keepLives taps escaping bubbles so a long wait does not fail the level.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.garmelix.android.nimble_bubbles_lite.Check.FOREST;
import static ru.garmelix.android.nimble_bubbles_lite.Check.WHITE;
import static ru.garmelix.android.nimble_bubbles_lite.Check.assertNear;
import static ru.garmelix.android.nimble_bubbles_lite.Check.count;
import static ru.garmelix.android.nimble_bubbles_lite.Check.field;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

import phone.Launcher;
import phone.Screen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
  private static final int INFO = 0xFFB3E5FC, FISH = 0xFFFF8A65;
  /**
   * Colours of the sound icon when it is on and off.
   */
  private static final int SOUND_ON = 0xFF2E7D32, SOUND_OFF = 0xFFC62828;

  /** Bursts the simple bubbles that are about to escape, above the given height, as a player keeps lives. */
  private static void keepLives(Screen screen, List<GameBubble> live, float above) {
    // Taps only simple bubbles whose top is above the given height, near the top edge where they
    // would soon be missed.
    for (GameBubble b : live)
      if (b.type == Bubbles.SIMPLE_BUBBLE && b.posY < above) screen.tap(centreX(b), centreY(b));
  }

  /** Live bubbles wholly on screen, each the only one under its centre; call it holding the screen. */
  private static List<GameBubble> tappable(Bubbles bubbles) {
    List<GameBubble> found = new ArrayList<>();
    for (GameBubble b : bubbles.getBubbles()) {
      // Skips burst and missed bubbles and any bubble partly off screen.
      if (b.bursted || b.missed || b.posY < 0 || b.posY > 800 - b.imgH) continue;
      // Counts the live bubbles whose touch area covers this bubble's centre; with exactly one, a
      // tap there reaches only this bubble.
      int hits = 0;
      for (GameBubble o : bubbles.getBubbles())
        if (!o.bursted && !o.missed && o.checkTouch(centreX(b), centreY(b))) hits++;
      if (hits == 1) found.add(b);
    }
    return found;
  }

  /**
   * The centre, from the top left corner and image size, as screen coordinates to tap.
   */
  private static int centreX(GameBubble b) { return (int) b.posX + b.imgW / 2; }
  private static int centreY(GameBubble b) { return (int) b.posY + b.imgH / 2; }

  @Test
  public void aLevelOpensWithItsTitleThenItsInfoThenPlay() throws Exception {
    Screen screen = Launcher.show(Check.game(1));
    try {
      screen.awaitFrames(2);
      Bitmap intro = screen.shot();
      assertNear(Check.dimmed(FOREST), intro.getPixel(5, 600));
      // The intro's title is written in white over the dimmed forest, in the band y 340..410.
      assertTrue("Level 1 in white", count(intro, WHITE, 0, 340, 480, 410) > 300);
      screen.tap(240, 400);
      screen.awaitFrames(2);
      assertNear(INFO, screen.shot().getPixel(240, 400));
      screen.tap(240, 400);
      screen.awaitFrames(2);
      // Undimmed forest at 240,600 means both overlays are gone and play has begun.
      assertEquals(FOREST, screen.shot().getPixel(240, 600));
    } finally {
      screen.destroy();
    }
  }

  @Test
  public void bubblesRiseUnderDriftingCloudsAndEachMissCostsALife() throws Exception {
    GameActivity game = Check.game(1);
    Screen screen = Check.play(game);
    try {
      Bubbles bubbles = Check.bubbles(game);
      // Level 1 loads its first 100 bubbles as one group. Stats 1 is the 200 remaining, and stats
      // 2 starts at 10 and, as checked below, falls by one with each miss.
      assertEquals(100, bubbles.getBubbles().size());
      assertEquals(200, bubbles.getBubblesStats(1));
      assertEquals(10, bubbles.getBubblesStats(2));
      GameBubble first = bubbles.getBubbles().get(0);
      float start = first.posY;
      // Thirty frames must move the first bubble up.
      screen.awaitFrames(30);
      assertTrue(first.posY < start);

      boolean cloud = false;
      // Waits up to 60 times 30 frames, stopping once a cloud has been seen and at least one
      // bubble has been missed; with no taps, bubbles reach the top on their own.
      for (int i = 0; i < 60 && !(cloud && bubbles.mMissedBubbles > 0); i++) {
        screen.awaitFrames(30);
        cloud |= count(screen.shot(), WHITE, 0, 0, 480, 260) > 100;
      }
      assertTrue("a cloud drifts over the forest", cloud);
      // The counts are read under the lock so the draw thread cannot change them between the
      // reads.
      synchronized (screen) {
        assertTrue(bubbles.mMissedBubbles > 0);
        assertEquals(200 - bubbles.mMissedBubbles, bubbles.getBubblesStats(1));
        assertEquals(10 - bubbles.mMissedBubbles, bubbles.getBubblesStats(2));
        // Nothing was burst, so stats 0, the score, is still 0.
        assertEquals(0, bubbles.getBubblesStats(0));
      }
    } finally {
      screen.destroy();
    }
  }

  @Test
  public void eachBubbleTypeBurstsItsOwnWayWithItsPointsAndSound() throws Exception {
    GameActivity game = Check.game(1);
    Screen screen = Check.play(game);
    try {
      Bubbles bubbles = Check.bubbles(game);
      ShadowSoundPool sounds = shadowOf(bubbles.mBubblesSounds.mSoundPool);
      List<GameBubble> live = new ArrayList<>();
      // Waits up to 100 times 10 frames for six bubbles that can each be tapped alone.
      for (int i = 0; i < 100 && live.size() < 6; i++) {
        screen.awaitFrames(10);
        synchronized (screen) {
          live = tappable(bubbles);
        }
      }
      synchronized (screen) {
        live = tappable(bubbles); // as the draw thread left them, which now waits
        GameBubble simple = live.get(0), elastic = live.get(1), glass = live.get(2);
        GameBubble thousand = live.get(3), time = live.get(4);
        elastic.type = elastic.img = Bubbles.ELASTIC_BUBBLE; // as a level with them places them
        glass.type = glass.img = Bubbles.GLASS_BUBBLE;
        thousand.type = thousand.img = Bubbles.SCORE_BUBBLE_1000;
        time.type = time.img = Bubbles.TIME_BUBBLE;

        // A tap bursts a simple bubble at once for 10 and takes it from the 200 remaining.
        screen.tap(centreX(simple), centreY(simple));
        assertTrue(simple.bursted);
        assertEquals("10", field(simple.score, "scoreText"));
        assertEquals(10, bubbles.getBubblesStats(0));
        assertEquals(199, bubbles.getBubblesStats(1));
        assertTrue(sounds.wasResourcePlayed(R.raw.simple_burst));

        // The tap leaves the elastic bubble whole with its touch recorded; a move 5 px aside then
        // bursts it, raising the score from 10 to 40.
        screen.tap(centreX(elastic), centreY(elastic));
        assertFalse(elastic.bursted);
        assertNotNull(elastic.touched);
        screen.touch(MotionEvent.ACTION_MOVE, centreX(elastic) + 5, centreY(elastic));
        assertTrue(elastic.bursted);
        assertEquals(40, bubbles.getBubblesStats(0));
        assertTrue(sounds.wasResourcePlayed(R.raw.elastic_burst));

        // The glass holds through two taps and bursts on the third.
        for (int touch = 1; touch <= 3; touch++) {
          assertFalse(glass.bursted);
          screen.tap(centreX(glass), centreY(glass));
        }
        assertTrue(glass.bursted);
        assertEquals("x3", field(glass.score, "scoreText"));
        // Glass adds 90, shown as x3, and brings the remaining count to 197.
        assertEquals(40 + 30 + 60, bubbles.getBubblesStats(0));
        assertEquals(197, bubbles.getBubblesStats(1));
        assertTrue(sounds.wasResourcePlayed(R.raw.glass_break));
        assertTrue(sounds.wasResourcePlayed(R.raw.glass_full_break));

        screen.tap(centreX(thousand), centreY(thousand));
        // The 1000 bubble adds its points but leaves the remaining count alone.
        assertEquals(1130, bubbles.getBubblesStats(0));
        assertEquals(197, bubbles.getBubblesStats(1));
        assertTrue(sounds.wasResourcePlayed(R.raw.score_break));

        screen.tap(centreX(time), centreY(time));
        // The time bubble adds 50 and shows Freeze! instead of points.
        assertEquals(1180, bubbles.getBubblesStats(0));
        assertEquals("Freeze!", field(time.score, "scoreText"));
        assertTrue(sounds.wasResourcePlayed(R.raw.time_break));
      }
      // The sixth bubble is read outside the lock: the freeze must keep its posY unchanged for 60
      // frames.
      GameBubble still = live.get(5);
      float frozenAt = still.posY;
      screen.awaitFrames(60);
      assertEquals("all bubbles freeze", frozenAt, still.posY, 0f);
    } finally {
      screen.destroy();
    }
  }

  @Test
  public void aBombBurstsTheBubblesInItsSquareForDoublePointsBesideSwimmingFish() throws Exception {
    GameActivity game = Check.game(2);
    Screen screen = Check.play(game);
    try {
      Bubbles bubbles = Check.bubbles(game);
      GameBubble bomb = null;
      // Takes the first bomb in the loaded group, which the checks below rely on finding.
      for (GameBubble b : bubbles.getBubbles()) if (b.type == Bubbles.BOMB_BUBBLE && bomb == null) bomb = b;
      boolean fish = false;
      List<GameBubble> near = new ArrayList<>();
      // Waits up to 400 times 10 frames, watching for fish, until the bomb can be tapped alone and
      // live bubbles lie in its square.
      for (int i = 0; i < 400 && near.isEmpty(); i++) {
        screen.awaitFrames(10);
        fish |= count(screen.shot(), FISH, 0, 0, 480, 800) > 50;
        synchronized (screen) {
          List<GameBubble> live = tappable(bubbles);
          if (live.contains(bomb)) {
            // A bubble counts as near when its top left corner lies within 200 px, on both axes,
            // of the bomb's corner plus 40, the bomb's centre. This is the same square
            // PlayRulesTest checks.
            for (GameBubble b : bubbles.getBubbles())
              if (b != bomb && !b.bursted && !b.missed
                  && Math.abs(b.posX - bomb.posX - 40) <= 200 && Math.abs(b.posY - bomb.posY - 40) <= 200) near.add(b);
          }
          if (near.isEmpty()) { // far above the bomb
            // Until the bomb meets others, lives are kept by tapping simple bubbles above y 150,
            // or above 250 px over the bomb if that is higher, leaving the bomb's neighbourhood
            // untouched.
            keepLives(screen, live, Math.min(150, bomb.posY - 250));
            continue;
          }
          int points = bubbles.getBubblesStats(0);
          // Expected score: the score before the tap, plus 30 for each simple neighbour, 1500 for
          // a 500 bubble and 10 for any other type.
          for (GameBubble b : near) points += b.type == Bubbles.SIMPLE_BUBBLE ? 30 : b.type == Bubbles.SCORE_BUBBLE_500 ? 1500 : 10;
          screen.tap(centreX(bomb), centreY(bomb));
          for (GameBubble b : near) assertTrue(b.bursted);
          assertEquals(points, bubbles.getBubblesStats(0));
          assertEquals("x2", field(bomb.score, "scoreText"));
          assertTrue(shadowOf(bubbles.mBubblesSounds.mSoundPool).wasResourcePlayed(R.raw.bomb_explosion));
        }
      }
      assertFalse("the bomb met other bubbles", near.isEmpty());
      // Fish may not have shown yet, so up to 60 more waits of 10 frames follow, still saving
      // lives.
      for (int i = 0; i < 60 && !fish; i++) {
        screen.awaitFrames(10);
        fish = count(screen.shot(), FISH, 0, 0, 480, 800) > 50;
        synchronized (screen) { // or the level fails and the end screen hides the fish
          keepLives(screen, tappable(bubbles), 150);
        }
      }
      assertTrue("fish swim", fish);
    } finally {
      screen.destroy();
    }
  }

  @Test
  public void backPausesAndThePauseIconsLeadToMenuInfoAndSound() throws Exception {
    // on 480x800 the pause field lies at 80..400 x 710..800: menu at 100, info at 207, sound at 315
    GameActivity game = Check.game(1);
    Screen screen = Check.play(game);
    try {
      Bubbles bubbles = Check.bubbles(game);
      // Waits until a bubble is wholly on screen, so the info check below has one to tap.
      boolean onScreen = false;
      for (int i = 0; i < 100 && !onScreen; i++) {
        screen.awaitFrames(10);
        synchronized (screen) {
          onScreen = !tappable(bubbles).isEmpty();
        }
      }
      // Back takes effect at once: mPause is set before any frame passes.
      Check.key(game, KeyEvent.KEYCODE_BACK);
      assertTrue(game.mGame.mPause);
      screen.awaitFrames(2);
      Bitmap paused = screen.shot();
      // Menu and info icon colours, read 10 px inside each icon.
      assertEquals(0xFF3949AB, paused.getPixel(110, 730));
      assertEquals(0xFF00897B, paused.getPixel(217, 730));
      assertEquals(SOUND_ON, paused.getPixel(325, 730));

      // 347,750 is inside the sound icon, and turning sound off is stored at once.
      screen.tap(347, 750);
      screen.awaitFrames(2);
      assertEquals(SOUND_OFF, screen.shot().getPixel(325, 730));
      assertEquals(0, new GameDB(game).getSoundStatus());

      // Info opens over the paused game.
      screen.tap(240, 750);
      screen.awaitFrames(2);
      assertNear(INFO, screen.shot().getPixel(240, 400));
      GameBubble under = tappable(bubbles).get(0); // under the info no bubble moves
      // A tap on a bubble under the info closes the info and resumes play without bursting the
      // bubble.
      screen.tap(centreX(under), centreY(under));
      assertFalse(game.mGame.mPause);
      assertFalse("the tap only closes the info", under.bursted);

      // The menu key pauses again, and 132,750 on the menu icon leaves for the main menu.
      Check.key(game, KeyEvent.KEYCODE_MENU);
      screen.awaitFrames(2);
      screen.tap(132, 750);
      assertEquals(MenuActivity.class.getName(), Check.started(game).getComponent().getClassName());
      assertTrue(game.isFinishing());
    } finally {
      screen.destroy();
    }

    // A second game of level 1, built from an intent that carries only the level extra.
    ActivityController<GameActivity> next =
        Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("level", 1)).setup();
    Screen again = Check.play(next.get());
    try {
      Check.key(next.get(), KeyEvent.KEYCODE_BACK);
      again.awaitFrames(2);
      // The sound icon reads the stored setting, so it is still off in the new game.
      assertEquals("the sound stays off", SOUND_OFF, again.shot().getPixel(325, 730));
      // Back on a paused game resumes it.
      Check.key(next.get(), KeyEvent.KEYCODE_BACK);
      assertFalse(next.get().mGame.mPause);
      // Pausing the activity also pauses the game.
      next.pause(); // leaving the activity
      assertTrue(next.get().mGame.mPause);
    } finally {
      again.destroy();
    }
  }
}
