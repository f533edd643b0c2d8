/*
 * Callback interface that receives a block of bytes.
 */
package galmeVia.services;

public interface ByteArrayCallback {

    void onData(byte[] data);
}
