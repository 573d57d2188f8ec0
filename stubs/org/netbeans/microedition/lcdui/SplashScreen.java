// Stand-in for NetBeans' MIDP component SplashScreen, which no registry serves: a Canvas that
// shows an image and a text, and hands DISMISS_COMMAND to its listener once its timeout has
// passed after it is shown, or a key is pressed.
package org.netbeans.microedition.lcdui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas {

	public static final Command DISMISS_COMMAND = new Command("Dismiss", Command.OK, 0);

	private CommandListener listener;
	private Image image;
	private String text;
	private Font textFont = Font.getDefaultFont();
	private int timeout;
	private Timer timer;

	public SplashScreen(Display display) {
	}

	public void setCommandListener(CommandListener l) {
		listener = l;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextFont(Font font) {
		textFont = font;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	protected void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (image != null) {
			g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (text != null) {
			g.setColor(0);
			g.setFont(textFont);
			g.drawString(text, getWidth() / 2, getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	protected void showNotify() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				dismiss();
			}
		}, timeout);
	}

	protected void hideNotify() {
		timer.cancel();
	}

	protected void keyPressed(int keyCode) {
		dismiss();
	}

	/**
	 * With no listener nothing happens here, while NetBeans' SplashScreen then shows its next
	 * displayable on the Display passed to its constructor, which this stub ignores.
	 */
	private void dismiss() {
		if (listener != null) {
			listener.commandAction(DISMISS_COMMAND, this);
		}
	}
}
