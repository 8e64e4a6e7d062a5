/*
 * The launcher's run inside Robolectric: starts the stand-in SDK server, launches the game and plays the steps
 * named by the system property launcher.steps (a file of steps, or the steps themselves, one a line).
 */
package launcher;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameRun {

	@Test
	public void play() throws Exception {
		String steps = System.getProperty("launcher.steps", "");
		File file = new File(steps);
		if (file.isFile()) {
			steps = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		}
		StandInServer server = StandInServer.start(new Properties());
		Host host = new Host(server).launchGame();
		host.run(steps.split("\n"));
		host.waitFor(200);
	}
}
