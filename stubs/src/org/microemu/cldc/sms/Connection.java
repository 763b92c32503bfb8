/*
 * Stand-in for the premium-SMS billing gateway: MicroEmulator opens "sms://..." through this class.
 * It answers unpaid: every send fails with an IOException. Only test code sets paid, to see an
 * order go through; then the last message sent is kept in sent as "address text".
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    /** Set by tests only. */
    public static boolean paid;
    public static String sent;
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (!paid) {
            throw new IOException("billing refused: not paid");
        }
        sent = address + " " + ((Text) message).text;
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        String text;

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
