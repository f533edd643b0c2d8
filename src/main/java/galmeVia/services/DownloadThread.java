/*
 * Fetches one URL over HTTP on its own thread and hands the result to the TextListener given to
 * setup, which must be called before start. A non-200 response delivers nothing. A declared or
 * streamed size above the cap calls onTooLarge instead of delivering data. Bytes that are read are
 * added to the tab page's usage count and then either decoded as an Image (mode 0) or passed on
 * raw (modes 1 and 3). An IOException is shown as a dialog over the ui page.
 */
package galmeVia.services;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

import galmeVia.galmeVia_2;
import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.listeners.TextListener;

/**
 * Downloads remote data for images, byte payloads, or plain text resources.
 */
public final class DownloadThread extends Thread {

    /**
     * A leading "forced" marker is cut off only when connecting, so the listener and the record
     * store key still see it.
     */
    String url;

    /** 0 delivers an image, 1 and 3 deliver the raw bytes. */
    public int mode;

    private TextListener listener = null;

    public Image image;

    /**
     * Page handed to the alert dialog when an IOException is shown.
     */
    private ScrollPage ui;

    private static final int MAX_DOWNLOAD_SIZE = 50 * 1024;

    private void showError(final String message) {
        MainCanvas.instance.alertPage.showDialog(message, ui,
                LanguageManager.getString("tamam"), "");
    }

    /**
     * Performs the remote fetch and routes the downloaded content to the listener.
     */
    public final void run() {
        try {
            HttpConnection connection;
            if (url.startsWith("forced")) {
                // substring(6) drops the six characters of "forced", so "forcedhttp:..." opens
                // "http:...".
                connection = (HttpConnection) Connector.open(url.substring(6));
            } else {
                connection = (HttpConnection) Connector.open(url);
            }
            DataInputStream dis = null;
            ByteArrayOutputStream bos = null;

            try {
                dis = connection.openDataInputStream();
                if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                    return;
                }

                int len;
                byte[] bytes;
                int ch;
                // getLength gives -1 when the server sends no length, which leads into the
                // byte-by-byte branch below.
                long length = connection.getLength();

                // A declared size above 50 KB (51200 bytes) is reported through onTooLarge and
                // delivers no data.
                if (length > MAX_DOWNLOAD_SIZE) {
                    if (listener != null)
                        listener.onTooLarge(url);
                    connection.close();
                    return;
                }
                len = (int) length;

                // With no declared length, the cap is checked before each write, so at most 51200
                // bytes are buffered before onTooLarge is called and nothing is delivered.
                if (len < 0) {
                    bos = new ByteArrayOutputStream();
                    while (true) {
                        ch = dis.read();
                        if (ch == -1)
                            break;
                        if (bos.size() >= MAX_DOWNLOAD_SIZE) {
                            if (listener != null)
                                listener.onTooLarge(url);
                            return;
                        }
                        bos.write(ch);
                    }
                    bytes = bos.toByteArray();
                    bos.close();
                } else {
                    bytes = new byte[len];
                    dis.readFully(bytes);
                }
                {
                    // The bytes are counted even when no listener is set or the mode matches
                    // neither branch.
                    MainCanvas.instance.tabsPage.addBytesUsed(bytes.length);

                    // Mode 0 decodes only when a listener exists, and the image field keeps the
                    // result.
                    if (mode == 0 && listener != null) {
                        image = Image.createImage(bytes, 0, bytes.length);
                        listener.onDownloaded(image, url);

                        // Only forced image downloads are saved, under the full url including the
                        // "forced" prefix.
                        if (url.startsWith("forced")) {
                            galmeVia_2.recordStore.writeFile(url, bytes);
                        }

                    }
                    if (mode == 1 || mode == 3) {
                        if (listener != null)
                            listener.onDownloaded(bytes, url);
                    }

                }
            } finally {
                if (dis != null)
                    dis.close();
                if (connection != null)
                    connection.close();
                if (bos != null)
                    bos.close();
            }
        } catch (IOException e) {
            showError(LanguageManager.getString("hata") + " : " + e);
        }

    }

    public final void setup(String url, int mode, TextListener listener,
            ScrollPage ui) {
        this.url = url;
        this.mode = mode;
        this.listener = listener;
        this.ui = ui;

    }
}
