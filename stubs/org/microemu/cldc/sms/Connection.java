// Billing stand-in for the phone's premium SMS service, which MicroEmulator's Connector opens for
// sms:// addresses. Sending is the purchase, so it answers unpaid and fails unless a test's own
// call sets paid; nothing in the program sets it.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	public static boolean paid;

	// Address and text of the last message sent, as "sms://1935 BGKODEKS"
	public static String lastSent;

	private String address;

	public javax.microedition.io.Connection open(String name) {
		address = name;
		return this;
	}

	/**
	 * The type is ignored and a text message is always returned, while JSR 120 rejects an unknown
	 * type with IllegalArgumentException.
	 */
	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message msg) throws IOException {
		if (!paid) {
			throw new IOException("unpaid");
		}
		lastSent = address + " " + ((Text) msg).payload;
	}

	public void close() {
	}

	private static class Text implements TextMessage {
		String payload;

		public void setPayloadText(String data) {
			payload = data;
		}
	}
}
