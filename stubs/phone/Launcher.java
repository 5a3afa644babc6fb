/*
 * Start of the game on the phone stand-in (not Android's code): launches MenuActivity in
 * Robolectric as the home screen's launcher would, shows its surface on a Screen, and after a
 * moment writes what the screen shows to target/screen.png. Run: mvn test -Dtest=Launcher
 */
package phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

  /** The intent that the launcher sends for this package's MAIN/LAUNCHER activity. */
  public static Intent launcherIntent() {
    Context context = RuntimeEnvironment.getApplication();
    return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
  }

  /** The screen of the activity's content view, once the window system has shown it. */
  public static Screen show(Activity activity) {
    ViewGroup content = activity.findViewById(android.R.id.content);
    Screen screen = ScreenShadow.of((SurfaceView) content.getChildAt(0));
    screen.create();
    return screen;
  }

  @Test
  public void start() throws Exception {
    Intent intent = launcherIntent();
    ActivityController<? extends Activity> app = Robolectric.buildActivity(
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    Screen screen = show(app.get());
    screen.awaitFrames(120);
    File png = new File("target/screen.png");
    screen.writePng(png);
    System.out.println("The screen after two seconds: " + png.getAbsolutePath());
    screen.destroy();
  }
}
