/*
 * Uploads one byte array at a time to a socket server on a background thread that the constructor
 * starts. enqueue stores the sender, name, type, data and callback in shared fields and notifies;
 * run holds this object's monitor, waits while the data is null, calls transfer, then clears the
 * data. transfer sends a one-line header and reads a reply line. Only on a reply starting with
 * "OK" does it send the raw bytes and read a second line. Every header, data and reply byte is
 * added to the traffic count on tabsPage.
 */
package galmeVia.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import galmeVia.MainCanvas;
import galmeVia.listeners.ValueListener;

public final class FileUploader extends Thread {

    private String serverAddress = "";

    private String senderId = "";
    private String imageName = "";
    private String uploadType = "";
    /**
     * Null means no job is pending: run waits while it is null and resets it to null after each
     * transfer.
     */
    private byte[] imageData = null;

    private ValueListener listener = null;

    public FileUploader(String address) {
        serverAddress = address;
        // The thread starts before the constructor returns, and run simply waits until enqueue
        // supplies data.
        start();
    }

    /**
     * run keeps the monitor for the whole upload and releases it only inside wait, so a call made
     * during an upload blocks until that upload has finished.
     */
    public synchronized void enqueue(String sender, String name, String type, byte[] data, ValueListener callback) {
        senderId = sender;
        imageName = name;
        uploadType = type;
        imageData = data;
        listener = callback;
        notify();
    }

    /**
     * Reads bytes up to '\n' or end of stream and excludes the newline, so a '\r' before it stays
     * in the text. A line must fit the 1024-byte buffer; a longer one throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String readLine(InputStream in) throws IOException {
        int c;
        byte[] buffer = new byte[1024];
        int count = 0;
        try {
            while (true) {
                if ((c = in.read()) == '\n' || c == -1) {
                    break;
                }
                buffer[count++] = (byte) c;
            }
            // Only the bytes kept in the buffer are counted; the newline itself is not.
            MainCanvas.instance.tabsPage.addBytesUsed(count);
        } catch (IOException io) {
            throw io;
        }
        String text;
        try {
            text = new String(buffer, 0, count, "UTF-8");
        } catch (Exception ex) {
            // Falls back to the platform default encoding if UTF-8 decoding throws.
            text = new String(buffer, 0, count);
        }
        return text;
    }

    public synchronized void run() {
        while (true) {
            try {
                // A job enqueued before this thread first waits is already pending: it is sent
                // without waiting for a later enqueue.
                while (imageData == null) {
                    wait();
                }
            } catch (InterruptedException ignore) {}
            // transfer catches its own IOExceptions, so a failed upload just clears the job and
            // the loop waits again.
            transfer();
            imageData = null;
        }
    }

    private void transfer() {
        SocketConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            String url = "socket://" + serverAddress;
            connection = (SocketConnection) Connector.open(url);
            inputStream = connection.openDataInputStream();
            outputStream = connection.openDataOutputStream();

            // veri tanecigini gönder.
            String header = senderId + " " + uploadType + " " + imageName + ".jpg " + imageData.length + "\r\n";
            // The header is sender, upload type, name with ".jpg" and the byte count, separated by
            // spaces and ended with CRLF, for example "a image pic.jpg 2048\r\n". Traffic counts
            // encoded bytes, not characters.
            byte[] headerBytes = header.getBytes("UTF-8");
            outputStream.write(headerBytes);
            outputStream.flush();

            MainCanvas.instance.tabsPage.addBytesUsed(headerBytes.length);

            // sunucunun yanıtını oku.
            String status = readLine(inputStream);
            if (listener != null) {
                listener.onUploadReply(status);
            }

            // Any reply not starting with "OK" skips the data and closes the connection; the
            // listener has then only seen that first reply.
            if (status.startsWith("OK")) {
                outputStream.write(imageData);
                outputStream.flush();

                MainCanvas.instance.tabsPage.addBytesUsed(imageData.length);

                // trim removes the '\r' that readLine leaves, so a CRLF-ended "file saved" line
                // still matches.
                status = readLine(inputStream).trim();
                if (status.equals("file saved")) {
                    if (listener != null) {
                        listener.onUploadSaved(status);
                    }
                }
            }
            connection.close();
            inputStream.close();
            outputStream.close();
        } catch (IOException io) {
            // Closes whatever was opened before the failure; the listener gets no call for the
            // failure itself.
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
                if (connection != null) connection.close();
            } catch (IOException e) {}
        }
    }
}
