/*
 * Fires the list's exit command, then expects the record store taken beforehand to throw
 * RecordStoreNotOpenException, and the emulator to report a MIDlet other than this one.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletBridge;

// In a test JVM of its own (surefire reuseForks false): exit ends the MIDlet
public class nkKodeksExitTest {

	@Test
	public void exitClosesStoreAndEndsMIDlet() throws Exception {
		nkKodeks midlet = Phone.start();
		RecordStore rs = midlet.mc.rs;
		midlet.commandAction(midlet.getItemCommand1(), midlet.getList());
		try {
			rs.getNumRecords();
			fail("record store still open");
		} catch (RecordStoreNotOpenException e) {
		}
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
