package galmeVia.services;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {

    public String message, address;

    public final void send(String message, String address) {
        if (address == null || message == null)
            return;

        this.address = address;
        this.message = message;

        // The thread reads the fields when it runs, so a second send before then can change what
        // the first thread sends.
        Thread sms = new Thread() {
            public final void run() {
                MessageConnection conn = null;
                try {
                    conn = (MessageConnection) Connector.open("sms://"
                            + SmsSender.this.address);

                    TextMessage textmsg = (TextMessage) conn
                            .newMessage(MessageConnection.TEXT_MESSAGE);

                    textmsg.setPayloadText(SmsSender.this.message);

                    conn.send(textmsg);
                } catch (Exception e) {
                } finally {
                    if (conn != null)
                        try {
                            conn.close();
                        } catch (Exception e) {
                        }
                }
            }
        };

        sms.start();
    }
}
