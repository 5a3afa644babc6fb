/*
 * Checks the play rules on Bubbles, GameBubble, GameHandler and GameDB directly, with no draw
 * thread. Each test starts from level 1 loaded into a fresh Bubbles at 480x800. It places bubbles
 * by hand and calls the burst, touch, refresh and move methods that the draw thread would
 * otherwise drive. Counters are read straight from Bubbles' fields: score, bursted, missed, not
 * required, remaining and still required. The last tests check pause icon hit boxes on an
 * offscreen canvas and the stored sound setting.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayRulesTest {
  private Context context;
  private Bubbles bubbles; // level 1: 200 bubbles, 190 must burst, all of the first group below the screen

  @Before
  public void level1() {
    context = RuntimeEnvironment.getApplication();
    bubbles = new Bubbles(context, context.getResources(), 480, 800, 0);
    bubbles.createScorePaint(Typeface.DEFAULT);
    bubbles.createGameBubbles(new Level1(context));
  }

  /**
   * Moves a bubble of the current group so that its top left corner lies at x, y.
   */
  private GameBubble at(int index, float x, float y) {
    GameBubble b = bubbles.getBubbles().get(index);
    b.posX = x;
    b.posY = y;
    return b;
  }

  @Test
  public void aBombBurstsWhatLiesInItsSquareAndDoublesTheirPoints() throws Exception {
    // The bomb's image is 80 px, so at 200,300 its centre is 240,340, and a reach of 200 gives the
    // square.
    GameBubble bomb = at(0, 200, 300); // centre 240, 340: the square runs 40..440 x 140..540
    bomb.type = Bubbles.BOMB_BUBBLE;
    // Bubbles are tested by their top left corners, inclusively. corner and other sit exactly on
    // the square's edges, right is one pixel past its right edge, and above is one pixel above its
    // top.
    GameBubble corner = at(1, 440, 540), other = at(2, 40, 140);
    GameBubble right = at(3, 441, 340), above = at(4, 100, 139);

    bubbles.bombBubbleDetonate(bomb);
    assertTrue(corner.bursted && other.bursted);
    assertFalse(right.bursted || above.bursted);
    // The two neighbours bring 60 points; a bomb with no neighbour brings 10, as below.
    assertEquals(20 + 2 * 20, bubbles.mScores);
    assertEquals(3, bubbles.mBurstedBubbles); // the bomb counts as burst but is not required
    // Only the two neighbours lower the remaining and required counts, to 198 and 188.
    assertEquals(1, bubbles.mNotRequiredBubbles);
    assertEquals(198, bubbles.mAllBubbles);
    assertEquals(188, bubbles.mMustBubbles);
    assertEquals("x2", Check.field(bomb.score, "scoreText"));

    GameBubble alone = at(5, 200, 300);
    alone.type = Bubbles.BOMB_BUBBLE;
    // A second bomb at the same spot finds no live bubble in its square, since the rest of the
    // group lies below the screen. It earns 10 and shows 10 instead of x2.
    bubbles.bombBubbleDetonate(alone);
    assertEquals(70, bubbles.mScores);
    assertEquals("10", Check.field(alone.score, "scoreText"));

    // Two Bubbles built for a 400 px wide screen scale the static BOMB_RADIUS. The check shows it
    // lands at 160 and does not shrink again for the second.
    for (int game = 1; game <= 2; game++) new Bubbles(context, context.getResources(), 400, 800, 20);
    assertEquals("each game on a narrower screen scales it from 200 once", 160, Bubbles.BOMB_RADIUS);
  }

  @Test
  public void glassBreaksOnTheThirdTouchWhileTimeAndScoreBubblesAreNotRequired() {
    GameBubble glass = at(0, 100, 100);
    // img is set along with type, since img tracks the break stages.
    glass.type = glass.img = Bubbles.GLASS_BUBBLE;
    bubbles.glassBubbleTouch(glass);
    // Each of the first two touches advances the image one break stage, without bursting or
    // counting the bubble.
    assertEquals(Bubbles.GLASS_BUBBLE_BREAK_1, glass.img);
    bubbles.glassBubbleTouch(glass);
    assertEquals(Bubbles.GLASS_BUBBLE_BREAK_2, glass.img);
    assertFalse(glass.bursted);
    assertEquals(200, bubbles.mAllBubbles);
    bubbles.glassBubbleTouch(glass);
    assertTrue(glass.bursted);
    // The third touch bursts it for 90 points and lowers both the remaining and required counts by
    // one.
    assertEquals(90, bubbles.mScores);
    assertEquals(199, bubbles.mAllBubbles);
    assertEquals(189, bubbles.mMustBubbles);

    GameBubble time = at(1, 100, 300), five = at(2, 100, 500);
    five.type = Bubbles.SCORE_BUBBLE_500;
    // Status 0 turns sound off for the bursts below.
    bubbles.mBubblesSounds.setStatus(0);
    bubbles.timeBubbleBurst(time);
    bubbles.scoreBubbleBurst(five);
    // A time bubble earns 50 and a 500 bubble 500. Neither changes the remaining or required
    // counts: both count as not required, and bursted reaches 3 with the glass.
    assertEquals(90 + 50 + 500, bubbles.mScores);
    assertEquals(199, bubbles.mAllBubbles);
    assertEquals(189, bubbles.mMustBubbles);
    assertEquals(2, bubbles.mNotRequiredBubbles);
    assertEquals(3, bubbles.mBurstedBubbles);
    assertFalse("sound off", shadowOf(bubbles.mBubblesSounds.mSoundPool).wasResourcePlayed(R.raw.time_break));
  }

  @Test
  public void theLevelEndsWhenTooFewOrNoBubblesRemainAndGroupsLoadAsTheyAreUsedUp() {
    assertEquals(0, bubbles.getBubbles().get(0).id);
    // Each call here takes one bubble from what remains. After 100 calls the first group is used
    // up, and the next, starting at id 100, replaces it.
    for (int i = 0; i < 100; i++) bubbles.refreshBubblesStats(10, -1, -1, 1);
    assertEquals(100, bubbles.getBubbles().get(0).id);
    for (int i = 0; i < 90; i++) bubbles.refreshBubblesStats(10, -1, -1, 1);
    // 190 calls bring the required count to zero, yet the level goes on while bubbles remain.
    assertEquals(0, bubbles.mMustBubbles);
    bubbles.refreshBubblesStats(0, -1, -1, 0);
    assertEquals("no lower than zero", 0, bubbles.mMustBubbles);
    assertFalse(bubbles.mEndGame);
    // The ten calls from the 191st on leave no bubble, which ends the level.
    for (int i = 0; i < 9; i++) bubbles.refreshBubblesStats(0, -1, 0, 0);
    assertTrue("none left", bubbles.mEndGame);

    // On a fresh level 1, ten calls leave 190 bubbles, just enough for the 190 required; the
    // eleventh leaves 189, too few.
    level1();
    for (int i = 0; i < 10; i++) bubbles.refreshBubblesStats(0, -1, 0, 0);
    assertFalse(bubbles.mEndGame);
    bubbles.refreshBubblesStats(0, -1, 0, 0);
    assertTrue("fewer left than must burst", bubbles.mEndGame);

    // An anonymous Level1 whose initializer sets 50 bubbles with 45 required; restart loads it
    // into the same Bubbles.
    bubbles.restart(new Level1(context) {{ this.bubbles = 50; must = 45; }});
    assertEquals("fewer than 100 make one group", 50, bubbles.getBubbles().size());
  }

  @Test
  public void aBubbleRisesUntilItLeavesTheTopAndIsMissed() {
    GameBubble b = new GameBubble(0, Bubbles.SIMPLE_BUBBLE, 480, 800, 700, 1f, 80);
    b.nextPos(bubbles);
    // One step from y 700 moves the bubble up by 1 to 4 px.
    assertTrue(b.posY >= 696 && b.posY <= 699);
    // At minus its 80 px height it is wholly above the top, so the next step marks it missed and
    // takes it from the remaining count.
    b.posY = -80;
    b.nextPos(bubbles);
    assertTrue(b.missed);
    assertEquals(1, bubbles.mMissedBubbles);
    assertEquals(199, bubbles.mAllBubbles);

    GameBubble bomb = new GameBubble(1, Bubbles.BOMB_BUBBLE, 480, 800, -80, 1f, 80);
    bomb.nextPos(bubbles);
    // A bomb that leaves the top counts as missed but keeps the remaining count at 199.
    assertTrue(bomb.missed);
    assertEquals(2, bubbles.mMissedBubbles);
    assertEquals("a missed bomb costs no life", 199, bubbles.mAllBubbles);

    GameBubble burst = new GameBubble(2, Bubbles.SIMPLE_BUBBLE, 480, 800, 500, 1f, 80);
    burst.burst();
    // A burst bubble is moved to y -200 on its next step.
    burst.nextPos(bubbles);
    assertEquals(-200f, burst.posY, 0f);
  }

  @Test
  public void pauseIconsAreHitOnlyOnThemselves() {
    Bitmap bg = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    GameHandler pause = new GameHandler(context, context.getResources(), new Level1(context), 480, 800, bg, 0);
    // Draws the pause field, which places its icons before the hit checks.
    pause.pauseGame(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)), 1);
    // icons of 65 px at y 720: menu from x 100, info from 207, sound from 315
    assertEquals(0, pause.clickOnPause(100, 720));
    // 165,785 is menu's far corner, so the edges are inclusive; 132,786 is one row below it.
    assertEquals(0, pause.clickOnPause(165, 785));
    assertEquals(-1, pause.clickOnPause(132, 786));
    // 240,750 falls in info, x 207..272; 380,720 is the top right corner of sound, x 315..380.
    assertEquals(1, pause.clickOnPause(240, 750));
    assertEquals(2, pause.clickOnPause(380, 720));
    assertEquals(-1, pause.clickOnPause(99, 750));
    assertEquals(-1, pause.clickOnPause(240, 719));
    // x 300 lies between info's right edge at 272 and sound at 315.
    assertEquals(-1, pause.clickOnPause(300, 750));
  }

  @Test
  public void theSoundSettingIsKeptAcrossInstances() {
    // Each read uses a new GameDB, so the setting comes from storage rather than the instance that
    // wrote it.
    new GameDB(context).setSoundStatus(0);
    assertEquals(0, new GameDB(context).getSoundStatus());
    new GameDB(context).setSoundStatus(1);
    assertEquals(1, new GameDB(context).getSoundStatus());
  }
}
