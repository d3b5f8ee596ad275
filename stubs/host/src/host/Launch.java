// Stand-in for the Android device that hosts the app here: runs LaunchScreen under Robolectric from a command.
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Launch {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        // Robolectric's main thread is not a daemon, so exec:java would wait for it for ever.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
