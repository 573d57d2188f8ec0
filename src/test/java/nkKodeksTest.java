/*
 * Drives the one nkKodeks MIDlet that Phone starts by calling its commandAction directly, then
 * reads the resulting screen through Phone.current(), which waits for the host to apply the
 * switch. Since every test shares that MIDlet, each starts back on the list. Tests that touch
 * registration state (rsr, record 1 and Connection.paid) restore it in finally blocks.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.cldc.sms.Connection;
import org.netbeans.microedition.lcdui.SplashScreen;

public class nkKodeksTest {
	static nkKodeks midlet;

	@BeforeClass
	public static void startHost() throws Exception {
		midlet = Phone.start();
	}

	@Before
	public void showList() throws Exception {
		// Needed because earlier tests leave the shared MIDlet on other forms.
		midlet.switchDisplayable(null, midlet.getList());
	}

	/**
	 * Sets the selection and fires getScreenCommand1 on the list, the command these tests use to
	 * open an entry.
	 */
	private void select(int index) {
		midlet.getList().setSelectedIndex(index, true);
		midlet.commandAction(midlet.getScreenCommand1(), midlet.getList());
	}

	/**
	 * Expected chapter text: the entry's label, a line break, then the fixed sentence.
	 */
	private String chapterText(int index) {
		return midlet.getList().getString(index) + "\nТекст на главата.";
	}

	@Test
	public void startShowsSplashThenOneEntryPerLineOfMtxt() {
		assertTrue(Phone.firstShown instanceof SplashScreen);
		List list = midlet.getList();
		assertEquals("Наказателен кодекс на Република България", list.getTitle());
		assertEquals(89, list.size());
		assertEquals("Глава 1", list.getString(0));
		// Entry 28 is a part heading, and groupHeadingOpensNothing relies on this index.
		assertEquals("Част 1", list.getString(28));
	}

	@Test
	public void chapterShowsItsTextAndBackReturnsToList() throws Exception {
		select(5);
		assertSame(midlet.getForm(), Phone.current());
		assertEquals(chapterText(5), midlet.getStringItem().getText());
		midlet.commandAction(midlet.getBackCommand(), midlet.getForm());
		assertSame(midlet.getList(), Phone.current());
	}

	@Test
	public void groupHeadingOpensNothing() throws Exception {
		select(28);
		assertSame(midlet.getList(), Phone.current());
	}

	@Test
	public void chaptersFrom20AreLockedWhileUnregistered() {
		// Index 19 is the last chapter readable unregistered, and 20 is the first locked one.
		select(19);
		assertEquals(chapterText(19), midlet.getStringItem().getText());
		select(20);
		assertTrue(midlet.getStringItem().getText().startsWith("Нерегистрираната версия"));
	}

	@Test
	public void aboutShowsTheUnregisteredImage() throws Exception {
		midlet.commandAction(midlet.getItemCommand(), midlet.getList());
		assertSame(midlet.getForm1(), Phone.current());
		Image shown = midlet.getImageItem().getImage();
		assertEquals(200, shown.getWidth());
		assertEquals(220, shown.getHeight());
		// With rsr 0 the shown image equals aboutImage(). Setting rsr to 1 must change its pixels,
		// and rsr goes back to 0 for the other tests.
		assertArrayEquals(Phone.pixels(midlet.mc.aboutImage()), Phone.pixels(shown));
		midlet.mc.rsr = 1;
		try {
			assertFalse(Arrays.equals(Phone.pixels(midlet.mc.aboutImage()), Phone.pixels(shown)));
		} finally {
			midlet.mc.rsr = 0;
		}
		midlet.commandAction(midlet.getBackCommand1(), midlet.getForm1());
		assertSame(midlet.getList(), Phone.current());
	}

	@Test
	public void helpShowsTheHelpText() throws Exception {
		midlet.commandAction(midlet.getItemCommand3(), midlet.getList());
		assertSame(midlet.getForm3(), Phone.current());
		assertTrue(midlet.getStringItem2().getText().startsWith("Изход от програмата"));
		midlet.commandAction(midlet.getBackCommand3(), midlet.getForm3());
		assertSame(midlet.getList(), Phone.current());
	}

	private void register() throws InterruptedException {
		// Plants "-" in record 1, fires OK on the registration form, then waits until record 1
		// holds something else: the stored outcome of the attempt.
		midlet.mc.writeRecord("-", false, 1);
		midlet.commandAction(midlet.getOkCommand(), midlet.getForm2());
		Phone.await(() -> !"-".equals(midlet.mc.readRecords(1)));
	}

	@Test
	public void registrationNeedsThePaidSms() throws Exception {
		midlet.commandAction(midlet.getItemCommand2(), midlet.getList());
		assertSame(midlet.getForm2(), Phone.current());
		// Unpaid: the stub's send throws, record 1 becomes "0", rsr stays 0 and chapter 25 stays
		// locked.
		register();
		assertEquals("0", midlet.mc.readRecords(1));
		assertEquals(0, midlet.mc.rsr);
		select(25);
		assertTrue(midlet.getStringItem().getText().startsWith("Нерегистрираната версия"));
		// Paid: the stub records the address and text sent, and registration stores "1", sets rsr
		// and unlocks chapter 25.
		Connection.paid = true;
		try {
			register();
			assertEquals("sms://1935 BGKODEKS", Connection.lastSent);
			assertEquals("1", midlet.mc.readRecords(1));
			assertEquals(1, midlet.mc.rsr);
			select(25);
			assertEquals(chapterText(25), midlet.getStringItem().getText());
		} finally {
			Connection.paid = false;
			midlet.mc.rsr = 0;
			midlet.mc.writeRecord("0", false, 1);
		}
	}

	@Test
	public void registrationIsReadBackAtNextStart() throws Exception {
		// The shared store starts with one record holding "0". A new nkKodeks built after "1" is
		// written must read rsr as 1.
		assertEquals(1, midlet.mc.rs.getNumRecords());
		assertEquals("0", midlet.mc.readRecords(1));
		midlet.mc.writeRecord("1", false, 1);
		try {
			assertEquals(1, new nkKodeks().mc.rsr);
		} finally {
			midlet.mc.writeRecord("0", false, 1);
		}
	}

	@Test
	public void resumeKeepsTheScreen() throws Exception {
		midlet.commandAction(midlet.getItemCommand3(), midlet.getList());
		MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
		host.pauseApp();
		host.startApp();
		assertSame(midlet.getForm3(), Phone.current());
	}

	@Test
	public void mutableImageFramesCentredText() {
		// The image must be immutable, mc.getWidth() minus 10 wide and 50 high.
		Image img = midlet.mc.MutableImage("Kodeks");
		int w = img.getWidth();
		assertFalse(img.isMutable());
		assertEquals(midlet.mc.getWidth() - 10, w);
		assertEquals(50, img.getHeight());
		int[] px = Phone.pixels(img);
		// The corner pixels match and are taken as the frame colour. px[48 * w + 1], just inside
		// the frame, is the paper and must differ from them.
		assertEquals(px[0], px[w - 1]);
		assertEquals(px[0], px[49 * w + w - 1]);
		int paper = px[48 * w + 1];
		assertFalse(paper == px[0]);
		int left = w, right = 0;
		// Scans inside the frame for non-paper pixels to find the text's leftmost and rightmost
		// columns.
		for (int y = 1; y < 49; y++) {
			for (int x = 1; x < w - 1; x++) {
				if (px[y * w + x] != paper) {
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
			}
		}
		assertTrue(left < right);
		// Centred means the margins differ by at most 2. With w 230, left 80 and right 149 give
		// margins of 80 and 80.
		assertTrue(Math.abs(left - (w - 1 - right)) <= 2);
	}
}
