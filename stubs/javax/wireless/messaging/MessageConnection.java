/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type, which no registry serves and
 * MicroEmulator does not bring. Only what the app calls.
 */
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
