// Stand-in for the Android device that hosts the app here: starts the replacement server and the app under
// Robolectric from the manifest's launcher activity, starts each activity the app starts as Android would,
// then prints the screen it ends on and saves a picture of it.
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilalia.navayeavval.core.Core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.BindException;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreen {

    @Test
    public void show() throws Exception {
        StubServer server = null;
        try {
            server = StubServer.start(Integer.parseInt(System.getProperty("launch.port", "8765")));
        } catch (Exception e) {
            if (!(e instanceof BindException) && !(e.getCause() instanceof BindException)) throw e;
            System.out.println("server: already running");
        }
        Application app = RuntimeEnvironment.getApplication();
        String userId = System.getProperty("launch.user", "");
        if (!userId.isEmpty()) {
            Core.getInstance().getDataHolder().setUserId(userId);
        }
        Intent intent;
        String start = System.getProperty("launch.activity", "");
        if (start.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent(app, Class.forName(start));
            for (String extra : System.getProperty("launch.extras", "").split(",")) {
                if (extra.contains("=")) {
                    intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
            }
        }
        long settle = Long.parseLong(System.getProperty("launch.settleMs", "4000"));
        ActivityController<? extends Activity> controller = null;
        Activity activity = null;
        while (intent != null) {
            if (controller != null) {
                controller.pause().stop();
                if (activity.isFinishing()) controller.destroy();
            }
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
            activity = controller.get();
            System.out.println("started: " + activity.getClass().getName());
            intent = null;
            for (long end = System.currentTimeMillis() + settle; System.currentTimeMillis() < end && intent == null; ) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    intent = next;
                } else if (next != null) {
                    System.out.println("sent out: " + next);
                }
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("launch.png", "target/screenshots/launch.png"));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getPath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        if (server != null) {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        Rect shown = new Rect();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(shown)) {
            System.out.println("  text: " + ((TextView) view).getText() + " @" + shown.left + "," + shown.top);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
