/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type, which no registry serves and
 * MicroEmulator does not bring. Only what the app calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
