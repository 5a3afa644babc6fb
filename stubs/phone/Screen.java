/*
 * Stand-in for the phone's screen (not Android's code): the surface of one SurfaceView, a 480x800
 * bitmap that the draw threads lock and post like a display at about 60 frames a second, and a
 * touch panel over the view. Whoever starts the game does the window system's part with create()
 * and destroy().
 */
package phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Screen implements SurfaceHolder {
  public static final int WIDTH = 480;
  public static final int HEIGHT = 800;
  private static final long FRAME_MS = 16;

  private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
  private final View view;
  private Bitmap pixels;
  private long lastPost;
  private long frames;

  public Screen(View view) {
    this.view = view;
  }

  /** A finger on the panel: MotionEvent.ACTION_DOWN, ACTION_MOVE or ACTION_UP at x, y. */
  public void touch(int action, int x, int y) {
    long now = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  public void tap(int x, int y) {
    touch(MotionEvent.ACTION_DOWN, x, y);
    touch(MotionEvent.ACTION_UP, x, y);
  }

  /** The window system shows the surface: created, then sized. */
  public void create() {
    for (Callback c : callbacks) {
      c.surfaceCreated(this);
      c.surfaceChanged(this, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
    }
  }

  /** The window system takes the surface away. */
  public void destroy() {
    for (Callback c : callbacks) c.surfaceDestroyed(this);
  }

  /** Waits until n more frames are posted; false when none came for a second. */
  public synchronized boolean awaitFrames(int n) throws InterruptedException {
    long target = frames + n;
    long posted = frames;
    long deadline = System.currentTimeMillis() + 1000;
    while (frames < target) {
      if (frames != posted) {
        posted = frames;
        deadline = System.currentTimeMillis() + 1000;
      }
      long left = deadline - System.currentTimeMillis();
      if (left <= 0) return false;
      wait(left);
    }
    return true;
  }

  /** What the screen shows, between two frames. */
  public synchronized Bitmap shot() {
    return pixels().copy(Bitmap.Config.ARGB_8888, false);
  }

  public void writePng(File file) throws IOException {
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      shot().compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  private synchronized Bitmap pixels() {
    if (pixels == null) pixels = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    return pixels;
  }

  /**
   * Here a canvas is always given, even before create() or after destroy(). Android's SurfaceView
   * returns null while its surface is not valid.
   */
  @Override public Canvas lockCanvas() { return new Canvas(pixels()); }
  @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }

  @Override
  public void unlockCanvasAndPost(Canvas canvas) {
    long wait = lastPost + FRAME_MS - System.currentTimeMillis();
    if (wait > 0) {
      try {
        Thread.sleep(wait);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    lastPost = System.currentTimeMillis();
    synchronized (this) {
      frames++;
      notifyAll();
    }
  }

  @Override public void addCallback(Callback callback) { callbacks.add(callback); }
  @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
  @Override public boolean isCreating() { return false; }
  @Override public void setType(int type) {}
  @Override public void setFixedSize(int width, int height) {}
  @Override public void setSizeFromLayout() {}
  @Override public void setFormat(int format) {}
  @Override public void setKeepScreenOn(boolean screenOn) {}
  @Override public Rect getSurfaceFrame() { return new Rect(0, 0, WIDTH, HEIGHT); }
  /**
   * Always null in this stub; Android's holder returns its Surface.
   */
  @Override public Surface getSurface() { return null; }
}
