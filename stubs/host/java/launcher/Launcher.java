/*
 * Starts the game the way its users start it: Robolectric plays Android (through JUnit's runner, Robolectric's
 * only way in), the stand-in SDK server answers for the game's servers, and the steps (a file, or the arguments
 * themselves, one step each) play Unity's and the user's part. Ends the process: the SDK leaves threads running.
 */
package launcher;

import java.io.File;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Launcher {

	public static void main(String[] args) {
		String steps = args.length == 1 && new File(args[0]).isFile() ? args[0] : String.join("\n", args);
		System.setProperty("launcher.steps", steps);
		Result result = new JUnitCore().run(GameRun.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
