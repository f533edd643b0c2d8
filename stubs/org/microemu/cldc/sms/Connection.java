/*
 * Stand-in for a phone's SMS sending (JSR-120 MessageConnection), which MicroEmulator lacks.
 * MicroEmulator's Connector opens "sms://..." through the class org.microemu.cldc.sms.Connection.
 * It sends nothing anywhere: each text message sent is kept in the static list sent (number and
 * text) and appended as a line "number<TAB>text" (newlines as \n) to the file named by the system
 * property galmeVia.sms.file, by default galmeVia-sms.txt in java.io.tmpdir.
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    /** Every message sent in this run, oldest first, each as {number, text}. */
    public static final Vector sent = new Vector();

    private String address;
    private boolean closed;

    /** "sms://+905551234567" (a ":port" after the number is dropped). */
    public javax.microedition.io.Connection open(String name) throws IOException {
        String target = name.startsWith("sms://") ? name.substring("sms://".length()) : name;
        if (target.indexOf(':') >= 0) {
            target = target.substring(0, target.indexOf(':'));
        }
        if (target.length() == 0) {
            throw new IllegalArgumentException("no number: " + name);
        }
        Connection connection = new Connection();
        connection.address = target;
        return connection;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        return new Text();
    }

    public void send(Message msg) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        if (!(msg instanceof Text)) {
            throw new IllegalArgumentException("not a message of this connection");
        }
        String text = ((Text) msg).payload == null ? "" : ((Text) msg).payload;
        String file = System.getProperty("galmeVia.sms.file",
                new File(System.getProperty("java.io.tmpdir"), "galmeVia-sms.txt").getPath());
        synchronized (sent) {
            Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            try {
                out.write(address + "\t" + text.replace("\\", "\\\\").replace("\n", "\\n") + "\n");
            } finally {
                out.close();
            }
            sent.addElement(new String[] {address, text});
        }
    }

    public void close() throws IOException {
        closed = true;
    }

    private static final class Text implements TextMessage {
        String payload;

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
