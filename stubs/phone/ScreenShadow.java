/*
 * Stand-in for the phone's screen (not Android's code): under Robolectric every SurfaceView's
 * holder is a Screen, installed through robolectric.properties.
 */
package phone;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ScreenShadow extends ShadowSurfaceView {
  private Screen screen;

  @Implementation
  @Override
  protected SurfaceHolder getHolder() {
    // In this stub every SurfaceView's holder is a Screen, not Android's own holder.
    if (screen == null) screen = new Screen(realView);
    return screen;
  }

  public static Screen of(SurfaceView view) {
    return (Screen) ((ScreenShadow) Shadow.extract(view)).getHolder();
  }
}
