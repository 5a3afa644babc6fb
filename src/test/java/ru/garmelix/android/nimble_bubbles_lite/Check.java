package ru.garmelix.android.nimble_bubbles_lite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

/** Helpers of the tests: what an activity started, and colours on the screen. */
final class Check {
  private Check() {}

  /** The next activity that a started, waiting up to two seconds for a draw thread to start it. */
  static Intent started(Activity a) throws InterruptedException {
    for (int i = 0; i < 100; i++) {
      Intent in = shadowOf(a).getNextStartedActivity();
      if (in != null) return in;
      Thread.sleep(20);
    }
    return null;
  }

  static boolean near(int expected, int actual) {
    return Math.abs(Color.red(expected) - Color.red(actual)) <= 3
        && Math.abs(Color.green(expected) - Color.green(actual)) <= 3
        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3;
  }

  static void assertNear(int expected, int actual) {
    assertTrue(String.format("expected %08x, was %08x", expected, actual), near(expected, actual));
  }

  /** A colour under the half transparent blackout_bg. */
  static int dimmed(int color) {
    return Color.rgb(Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2);
  }
}
