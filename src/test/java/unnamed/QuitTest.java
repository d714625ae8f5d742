/*
 * Launches the game as GameJobsTest does, then picks the title's last entry (up wraps to it) and
 * checks that this clears MIDlet_Main.instance and changes the host's current MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import sample.MIDlet_Main;

/** Quitting ends the MIDlet in the host, so it runs in a JVM of its own (Surefire does not reuse forks). */
public class QuitTest {

	@BeforeClass
	public static void launch() throws Exception {
		GameJobsTest.launch();
	}

	@Test
	public void job05QuitEndsTheMidletThroughTheHost() {
		MIDlet_Main midlet = MIDlet_Main.instance;
		assertSame(midlet, MIDletBridge.getCurrentMIDlet());
		GameJobsTest.key(-1, -6);
		assertNull(MIDlet_Main.instance);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
