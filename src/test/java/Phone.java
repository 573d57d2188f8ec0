/*
 * Runs MicroEmulator's Headless host on a daemon thread, with in-memory record stores and the
 * system class loader so the cast to nkKodeks below succeeds. It then polls until nkKodeks is
 * current and showing a screen, and later its list. Later calls return the same MIDlet.
 */
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts nkKodeks in the headless emulator as the host does, once a test JVM, and waits for its list
public class Phone {
	static nkKodeks midlet;
	static Displayable firstShown;

	static nkKodeks start() throws InterruptedException {
		if (midlet == null) {
			Thread host = new Thread(() -> Headless.main(
					new String[] {"--rms", "memory", "--appclassloader", "system", "nkKodeks"}));
			host.setDaemon(true);
			host.start();
			await(() -> MIDletBridge.getCurrentMIDlet() instanceof nkKodeks
					&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
			midlet = (nkKodeks) MIDletBridge.getCurrentMIDlet();
			// Read as soon as any screen is set, before the list appears, so it holds the first
			// screen shown.
			firstShown = current();
			await(() -> current() == midlet.getList());
		}
		return midlet;
	}

	// The screen shown once the host has handled all that came before
	static Displayable current() throws InterruptedException {
		// callSerially runs the countdown after the events queued before it. The result of the 5 s
		// wait is not checked.
		CountDownLatch handled = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(handled::countDown);
		handled.await(5, TimeUnit.SECONDS);
		return Display.getDisplay(midlet).getCurrent();
	}

	interface Condition {
		boolean holds() throws InterruptedException;
	}

	static void await(Condition condition) throws InterruptedException {
		// Up to 100 checks 100 ms apart, about 10 s, then one more check for the assertion.
		for (int i = 0; i < 100 && !condition.holds(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.holds());
	}

	static int[] pixels(Image img) {
		int[] rgb = new int[img.getWidth() * img.getHeight()];
		img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		return rgb;
	}
}
