/*
 * Stand-in for a phone's camera and video player (JSR-135 Player), which MicroEmulator lacks:
 * the player behind "capture://..." locators and "video/..." streams of the stand-in Manager.
 * It decodes nothing: a stream's bytes are read at realize, a clock gives the media time while it
 * plays, and its VideoControl (VideoView) makes generated pictures for snapshots. It goes through
 * the JSR-135 states and tells its listeners of start, stop and close.
 */
package devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.microemu.MIDletBridge;

public final class VideoPlayer implements Player {
    private final String contentType;
    private InputStream stream;
    private byte[] data;
    private final VideoView view;
    private final Vector listeners = new Vector();
    private final String label;
    private int state = UNREALIZED;
    /** Media time in microseconds up to the last start. */
    private long mediaTime;
    /** Wall-clock milliseconds of the last start. */
    private long startedAt;

    private VideoPlayer(String contentType, InputStream stream, int sourceWidth, int sourceHeight, String label) {
        this.contentType = contentType;
        this.stream = stream;
        this.label = label;
        this.view = new VideoView(this, sourceWidth, sourceHeight);
    }

    /** The camera: a 320x240 sensor; device is what follows "capture://" ("image", "video"). */
    public static VideoPlayer camera(String device) {
        return new VideoPlayer("video/x-raw", null, 320, 240, "camera " + device);
    }

    /** A video clip from a stream, shown at QCIF size (176x144). */
    public static VideoPlayer stream(InputStream stream, String type) {
        if (stream == null) {
            throw new IllegalArgumentException("no stream");
        }
        return new VideoPlayer(type, stream, 176, 144, type);
    }

    /** What a snapshot shows of the player: its source, the clip's size and the media time. */
    String caption() {
        return label + (data == null ? "" : ", " + data.length + " bytes") + ", " + getMediaTime() / 1000 + " ms";
    }

    public void realize() throws MediaException {
        synchronized (this) {
            checkNotClosed();
            if (state != UNREALIZED) {
                return;
            }
            if (stream != null) {
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) != -1;) {
                        bytes.write(buffer, 0, n);
                    }
                    stream.close();
                    data = bytes.toByteArray();
                } catch (IOException e) {
                    throw new MediaException("can't read the stream: " + e);
                }
                stream = null;
            }
            state = REALIZED;
        }
    }

    public void prefetch() throws MediaException {
        realize();
        synchronized (this) {
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }
    }

    public void start() throws MediaException {
        prefetch();
        long time;
        synchronized (this) {
            if (state == STARTED) {
                return;
            }
            startedAt = System.currentTimeMillis();
            state = STARTED;
            time = mediaTime;
        }
        notifyListeners(PlayerListener.STARTED, new Long(time));
    }

    public void stop() throws MediaException {
        long time;
        synchronized (this) {
            checkNotClosed();
            if (state != STARTED) {
                return;
            }
            mediaTime = getMediaTime();
            state = PREFETCHED;
            time = mediaTime;
        }
        notifyListeners(PlayerListener.STOPPED, new Long(time));
    }

    public void deallocate() {
        synchronized (this) {
            checkNotClosed();
            if (state == STARTED) {
                mediaTime = getMediaTime();
            }
            if (state > REALIZED) {
                state = REALIZED;
            }
        }
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) {
                return;
            }
            state = CLOSED;
            data = null;
            stream = null;
        }
        MIDletBridge.removeMediaPlayer(this);
        notifyListeners(PlayerListener.CLOSED, null);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkNotClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("not realized");
        }
        mediaTime = now < 0 ? 0 : now;
        startedAt = System.currentTimeMillis();
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        checkNotClosed();
        if (state == STARTED) {
            return mediaTime + (System.currentTimeMillis() - startedAt) * 1000;
        }
        return mediaTime;
    }

    public synchronized int getState() {
        return state;
    }

    /** Unknown: nothing is decoded. */
    public long getDuration() {
        checkNotClosed();
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        checkNotClosed();
        return contentType;
    }

    public synchronized void setLoopCount(int count) {
        checkNotClosed();
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
        if (state == STARTED) {
            throw new IllegalStateException("started");
        }
        // The duration is unknown, so no end of media comes and there is nothing to repeat.
    }

    public void addPlayerListener(PlayerListener listener) {
        checkNotClosed();
        if (listener != null) {
            listeners.addElement(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        checkNotClosed();
        listeners.removeElement(listener);
    }

    public Control getControl(String type) {
        checkRealized();
        if (type.equals("VideoControl") || type.equals("javax.microedition.media.control.VideoControl")) {
            return view;
        }
        return null;
    }

    public Control[] getControls() {
        checkRealized();
        return new Control[] {view};
    }

    private void checkNotClosed() {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
    }

    private void checkRealized() {
        checkNotClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("not realized");
        }
    }

    private void notifyListeners(String event, Object data) {
        Object[] all;
        synchronized (listeners) {
            all = new Object[listeners.size()];
            listeners.copyInto(all);
        }
        for (int i = 0; i < all.length; i++) {
            ((PlayerListener) all[i]).playerUpdate(this, event, data);
        }
    }
}
