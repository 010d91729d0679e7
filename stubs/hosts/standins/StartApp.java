/*
 * The start: Robolectric plays the device and opens the app as a user does, from the launcher's
 * intent, with the stand-ins up; it follows the splash to the home screen and writes a picture of
 * each screen under target/screens/. Run it with the README's start command.
 */
package standins;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.up();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Device.start(launcher);
        System.out.println("start: " + Device.shot(screen, "1-" + screen.getClass().getSimpleName()));
        for (int n = 2; (screen = Device.follow(screen, 10000)) != null; n++) {
            System.out.println("start: " + Device.shot(screen, n + "-" + screen.getClass().getSimpleName()));
        }
    }
}
