package ru.garmelix.android.nimble_bubbles_lite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import phone.Launcher;
import phone.Screen;

/** Helpers of the tests: a game, what an activity started, and colours on the screen. */
final class Check {
  /**
   * Background colours sampled by the tests: FOREST is level 1, UNDERWATER is level 2, and WHITE
   * is the intro title and the clouds.
   */
  static final int FOREST = 0xFFA5D6A7, UNDERWATER = 0xFF9FA8DA, WHITE = 0xFFFFFFFF;

  private Check() {}

  static GameActivity game(int level) {
    Intent in = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
    // The "level" extra picks the level to play. setup() takes the activity through create, start
    // and resume.
    return Robolectric.buildActivity(GameActivity.class, in.putExtra("level", level)).setup().get();
  }

  /** The level on the screen, its intro and info dismissed: it plays. */
  static Screen play(GameActivity game) throws InterruptedException {
    Screen screen = Launcher.show(game);
    // Two frames come first so the intro is drawn before the tap. The first tap closes the intro
    // and the second closes the info.
    screen.awaitFrames(2);
    screen.tap(240, 400);
    screen.awaitFrames(2);
    screen.tap(240, 400);
    return screen;
  }

  /** A key pressed and released on the activity's window. */
  static void key(Activity a, int code) {
    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
  }

  static Bubbles bubbles(GameActivity game) throws ReflectiveOperationException {
    return field(game.mGame, "mBubbles");
  }

  /** A private field of the game's code, read as the draw thread sees it. */
  @SuppressWarnings("unchecked")
  static <T> T field(Object o, String name) throws ReflectiveOperationException {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return (T) f.get(o);
  }

  /** Pixels near a colour in the rectangle from left, top to right, bottom. */
  static int count(Bitmap shot, int color, int left, int top, int right, int bottom) {
    int n = 0;
    for (int x = left; x < right; x++)
      for (int y = top; y < bottom; y++)
        if (near(color, shot.getPixel(x, y))) n++;
    return n;
  }

  /** The next activity that a started, waiting up to two seconds for a draw thread to start it. */
  static Intent started(Activity a) throws InterruptedException {
    // 100 tries 20 ms apart make two seconds. Null means nothing was started, and tests assert
    // exactly that.
    for (int i = 0; i < 100; i++) {
      Intent in = shadowOf(a).getNextStartedActivity();
      if (in != null) return in;
      Thread.sleep(20);
    }
    return null;
  }

  static boolean near(int expected, int actual) {
    // Each channel may differ by up to 3, which absorbs rounding in drawing. Alpha is not
    // compared.
    return Math.abs(Color.red(expected) - Color.red(actual)) <= 3
        && Math.abs(Color.green(expected) - Color.green(actual)) <= 3
        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3;
  }

  static void assertNear(int expected, int actual) {
    assertTrue(String.format("expected %08x, was %08x", expected, actual), near(expected, actual));
  }

  /** A colour under the half transparent blackout_bg. */
  static int dimmed(int color) {
    // Each channel is halved and alpha comes out opaque, e.g. FOREST A5 D6 A7 becomes 52 6B 53.
    return Color.rgb(Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2);
  }
}
