/*
 * Provides a J2ME canvas whose paint and input handlers are empty, plus helpers that draw text
 * into immutable images and keep a registration flag in an RMS record store. StartReadStore opens
 * the store and then either adds a "0" record or parses record 1 into rsr. aboutImage later reads
 * rsr to choose its status line. All record helpers share the rs field, so openRecStore must
 * succeed before the others are used. Each helper swallows exceptions, so a failure shows only as
 * a null result or an unchanged rsr.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class mCanvas extends Canvas implements CommandListener {

	public RecordStore rs = null;
	/**
	 * Registration flag parsed from record 1. Zero selects the unregistered line in aboutImage and
	 * any other value the registered one; it keeps its previous value, initially 0, if reading
	 * fails.
	 */
	public int rsr;

	public mCanvas() {
	}

	public void paint(Graphics g) {
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	public void commandAction(Command c, Displayable d) {
	}

	public Image MutableImage(String img_name) {
		// The image is 10 pixels narrower than the canvas and 50 high. Text is centred by
		// subtracting half its measured width from the middle: a 240-wide canvas gives a 230-wide
		// image, and a 60-wide string is drawn at x=85.
		Image tmpImg = Image.createImage(getWidth()-10,50);
		Graphics graphics = tmpImg.getGraphics();
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC,
				Font.SIZE_MEDIUM);
		graphics.setFont(font);
		graphics.drawString(img_name, tmpImg.getWidth() / 2 - font.stringWidth(img_name) / 2, 0,
				Graphics.TOP | Graphics.LEFT);
		graphics.drawRect(0,0,tmpImg.getWidth()-1,tmpImg.getHeight()-1);
		// Copying the mutable drawing through createImage returns an immutable image.
		return Image.createImage(tmpImg); 
	}
	
	public Image aboutImage() {
		String app_name="Наказателен кодекс";
		String version_name="версия 1.00";
		String registered_name="Регистрирана";
		String unregistered_name="Нерегистрирана";
		String author_name="Иван Петров";
		String site_name="http://mobile-apps.example/";
		Image tmpImg = Image.createImage(200,220);
		Graphics graphics = tmpImg.getGraphics();
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC,
				Font.SIZE_MEDIUM);
		graphics.setFont(font);
		graphics.drawString(app_name, tmpImg.getWidth() / 2 - font.stringWidth(app_name) / 2, 10,
				Graphics.TOP | Graphics.LEFT);
		graphics.drawString("за",tmpImg.getWidth() / 2 -  font.stringWidth("за")/2, 35,
				Graphics.TOP | Graphics.LEFT);
		graphics.drawString("мобилни телефони", tmpImg.getWidth() / 2 -  font.stringWidth("мобилни телефони")/2, 60,
				Graphics.TOP | Graphics.LEFT);
		graphics.drawString(version_name,tmpImg.getWidth() / 2 - font.stringWidth(version_name) / 2, 85,
				Graphics.TOP | Graphics.LEFT);
		if (rsr==0) {
			graphics.drawString(unregistered_name, tmpImg.getWidth() / 2 - font.stringWidth(unregistered_name) / 2, 110,
				Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawString(registered_name, tmpImg.getWidth() / 2 - font.stringWidth(registered_name) / 2, 110,
				Graphics.TOP | Graphics.LEFT);
		}
		graphics.drawString(author_name, tmpImg.getWidth() / 2 - font.stringWidth(author_name) / 2, 135,
				Graphics.TOP | Graphics.LEFT);
		graphics.drawString(site_name, tmpImg.getWidth() / 2 - font.stringWidth(site_name) / 2, 160,
				Graphics.TOP | Graphics.LEFT); 
		// Three rectangles, each inset 2 pixels and 4 narrower than the last, form a triple
		// border: on this 200-wide image their right edges fall at 199, 197 and 195.
		graphics.drawRect(0,0,tmpImg.getWidth()-1,tmpImg.getHeight()-1);
		graphics.drawRect(2,2,tmpImg.getWidth()-5,tmpImg.getHeight()-5);
		graphics.drawRect(4,4,tmpImg.getWidth()-9,tmpImg.getHeight()-9);
		return Image.createImage(tmpImg); 
	}
	
	public void openRecStore() {
		try {
			// Passing true creates the store on first use. If opening fails, rs stays null, and
			// later helpers fail inside their own try blocks.
			rs = RecordStore.openRecordStore("nkodeks", true);
		} catch (Exception e) {
		}
	}

	public void closeRecStore() {
		try {
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public void writeRecord(String str, boolean NewOld, int RecordID) {
		// Encodes with the platform default charset, which readRecords also uses to decode. When
		// NewOld is true, RecordID is ignored and the store assigns the ID, which is 1 for the
		// first record of a new store.
		byte[] rec = str.getBytes();
		int recordID = RecordID;
		try {
			if (NewOld == true) {
				rs.addRecord(rec, 0, rec.length);
			} else {
				rs.setRecord(recordID, rec, 0, rec.length);
			}
		} catch (Exception e) {
		}
	}

	public String readRecords(int record) {
		String result = null;
		try {
			// Only grows past 512 bytes for larger records, and len rather than the buffer size
			// bounds the decoded string.
			byte[] recData = new byte[512];
			if (rs.getRecordSize(record)>recData.length) { recData = new byte[rs.getRecordSize(record)];}
			int len = rs.getRecord(record, recData, 0);
			result = new String(recData, 0, len);
		} catch (Exception e) {
		}
		return result;
	}
	
	private void db(String msg) {
		System.err.println("Msg: "+msg);
	}

	// Record 1 holds the registration flag; it is created as 0 on first start
	public void StartReadStore() {
		try { openRecStore();
			if (rs.getNumRecords()==0) {
				writeRecord(Integer.toString(0), true,1);
				rsr=0;
			} else {
				// parseInt throws on a null or non-numeric record; the catch absorbs this and
				// leaves rsr unchanged, with the store still open.
				rsr=Integer.parseInt(readRecords(1));
			}
		} catch (Exception e) { }
	}
	
}
