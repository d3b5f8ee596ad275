// Stand-in for the Android device that hosts the app here: starts the replacement server and the app under
// Robolectric from the manifest's launcher activity, starts each activity the app starts as Android would, types
// and taps what it is told to, shows a page it is told to, then saves a picture of the screen it ends on and prints
// it. The app's storage (preferences and databases) and the server's data are kept between runs, as a device keeps
// its storage.
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilalia.navayeavval.core.Core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreen {
    private Application app;
    private ActivityController<? extends Activity> controller;
    private long settle;

    @Test
    public void show() throws Exception {
        Path device = new File(System.getProperty("launch.device", "target/device")).toPath();
        // The server's data is kept with the device's, so that a run goes on where the last one ended.
        Path saved = device.resolve("server.json");
        StubServer server = null;
        try {
            int port = Integer.parseInt(System.getProperty("launch.port", "8765"));
            server = Files.exists(saved) ? StubServer.start(port, saved) : StubServer.start(port);
            if (System.getProperty("navayeavval.server") == null) System.setProperty("navayeavval.server", server.address());
        } catch (Exception e) {
            if (!(e instanceof BindException) && !(e.getCause() instanceof BindException)) throw e;
            System.out.println("server: already running");
        }
        app = RuntimeEnvironment.getApplication();
        // The device plays any audio it is given: three minutes each.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        settle = Long.parseLong(System.getProperty("launch.settleMs", "4000"));
        Path data = app.getDataDir().toPath();
        copy(device, data);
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
        follow(intent);
        String fragment = System.getProperty("launch.fragment", "");
        if (!fragment.isEmpty()) {
            // Shows a page that no screen of the app opens, the way the app shows its pages.
            Core.getInstance().getNavigator().beginTransaction((Fragment) Class.forName(fragment).newInstance(), "launch",
                    ((FragmentActivity) controller.get()).getSupportFragmentManager());
            follow(next());
        }
        for (String step : System.getProperty("launch.input", "").split(";")) {
            if (step.isEmpty()) continue;
            String[] parts = step.split("=", 2);
            View view = controller.get().findViewById(app.getResources().getIdentifier(parts[0], "id", app.getPackageName()));
            if (parts.length == 2) {
                ((TextView) view).setText(parts[1].startsWith("@sms:") && server != null
                        ? server.smsCode(parts[1].substring(5)) : parts[1]);
            } else {
                view.performClick();
            }
            System.out.println("input: " + step);
            follow(next());
        }
        Activity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Printed after drawing, which ends the scrolls under way, so that the texts are those of the picture.
        System.out.println("screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        printTexts(root);
        File png = new File(System.getProperty("launch.png", "target/screenshots/launch.png"));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getPath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        copy(data, device);
        if (server != null) {
            server.save(saved);
            server.stop();
        }
    }

    /** Starts the activity, and each one the app starts after it, until the app starts none for a while. */
    private void follow(Intent intent) throws Exception {
        while (intent != null) {
            if (controller != null) {
                Activity previous = controller.get();
                controller.pause().stop();
                if (previous.isFinishing()) controller.destroy();
            }
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
            System.out.println("started: " + controller.get().getClass().getName());
            intent = next();
        }
    }

    private Intent next() throws InterruptedException {
        for (long end = System.currentTimeMillis() + settle; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            } else if (next != null) {
                System.out.println("sent out: " + next);
            }
        }
        return null;
    }

    /** Copies the app's preferences and databases from one storage folder to another. */
    private static void copy(Path from, Path to) throws IOException {
        for (String folder : new String[]{"shared_prefs", "databases"}) {
            if (!Files.isDirectory(from.resolve(folder))) continue;
            Files.createDirectories(to.resolve(folder));
            try (Stream<Path> files = Files.list(from.resolve(folder))) {
                files.forEach(file -> {
                    try {
                        Files.copy(file, to.resolve(folder).resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                });
            }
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
