/*
 * Stand-in for the JSR-135 VideoControl of a phone's camera and video player, which MicroEmulator
 * lacks: the control of devices.VideoPlayer. It keeps the display mode, place, size and
 * visibility it is given (it draws nothing on the canvas) and makes snapshots: a generated
 * picture (sky, a sun that moves with the clock, the time and the player's caption) in the
 * encoding and size of the request, e.g. "encoding=jpeg&width=160&height=120" (null: PNG at the
 * source size), encoded by javax.imageio.
 */
package devices;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

public final class VideoView implements VideoControl {
    private final VideoPlayer player;
    private final int sourceWidth;
    private final int sourceHeight;
    private Canvas canvas;
    private int displayX;
    private int displayY;
    private int displayWidth;
    private int displayHeight;
    private boolean visible;

    VideoView(VideoPlayer player, int sourceWidth, int sourceHeight) {
        this.player = player;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.displayWidth = sourceWidth;
        this.displayHeight = sourceHeight;
    }

    /** Only USE_DIRECT_VIDEO on a Canvas; it returns null, as JSR-135 says for that mode. */
    public synchronized Object initDisplayMode(int mode, Object arg) {
        if (canvas != null) {
            throw new IllegalStateException("display mode already set");
        }
        if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
            throw new IllegalArgumentException("only USE_DIRECT_VIDEO on a Canvas");
        }
        canvas = (Canvas) arg;
        return null;
    }

    public synchronized void setDisplayLocation(int x, int y) {
        checkMode();
        displayX = x;
        displayY = y;
    }

    public synchronized void setDisplaySize(int width, int height) throws MediaException {
        checkMode();
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("size " + width + "x" + height);
        }
        displayWidth = width;
        displayHeight = height;
    }

    public synchronized void setVisible(boolean visible) {
        checkMode();
        this.visible = visible;
    }

    public int getSourceWidth() {
        return sourceWidth;
    }

    public int getSourceHeight() {
        return sourceHeight;
    }

    public synchronized int getDisplayWidth() {
        checkMode();
        return displayWidth;
    }

    public synchronized int getDisplayHeight() {
        checkMode();
        return displayHeight;
    }

    /**
     * This stub makes no permission check before taking a snapshot, unlike JSR-135, where
     * getSnapshot throws SecurityException when the MIDlet may not take one.
     */
    public byte[] getSnapshot(String imageType) throws MediaException {
        synchronized (this) {
            checkMode();
        }
        String encoding = "png";
        int width = sourceWidth;
        int height = sourceHeight;
        if (imageType != null) {
            String[] pairs = imageType.split("&");
            for (int i = 0; i < pairs.length; i++) {
                int eq = pairs[i].indexOf('=');
                String key = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
                String value = eq < 0 ? "" : pairs[i].substring(eq + 1);
                try {
                    if (key.equals("encoding")) {
                        encoding = value;
                    } else if (key.equals("width")) {
                        width = Integer.parseInt(value);
                    } else if (key.equals("height")) {
                        height = Integer.parseInt(value);
                    }
                } catch (NumberFormatException e) {
                    throw new MediaException("bad " + key + ": " + value);
                }
            }
        }
        if (width < 1 || height < 1) {
            throw new MediaException("bad size " + width + "x" + height);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(picture(width, height), encoding, out)) {
                throw new MediaException("unsupported encoding: " + encoding);
            }
        } catch (IOException e) {
            throw new MediaException("encoding failed: " + e);
        }
        return out.toByteArray();
    }

    private BufferedImage picture(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, new Color(0x3070C0), 0, height * 2 / 3, new Color(0xC0E0FF)));
        g.fillRect(0, 0, width, height * 2 / 3);
        g.setColor(new Color(0x50A040));
        g.fillRect(0, height * 2 / 3, width, height - height * 2 / 3);
        // The sun crosses the sky once a minute.
        long now = System.currentTimeMillis();
        int sun = Math.max(4, height / 6);
        g.setColor(new Color(0xFFD040));
        g.fillOval((int) (now % 60000 * (width - sun) / 60000), height / 8, sun, sun);
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(Math.max(1, width / 80)));
        g.drawRect(0, 0, width - 1, height - 1);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, height / 10)));
        g.setColor(Color.BLACK);
        g.drawString(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(now)), width / 20, height * 2 / 3 + height / 7);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(7, height / 16)));
        g.drawString(player.caption(), width / 20, height - height / 20);
        g.dispose();
        return image;
    }

    private void checkMode() {
        if (canvas == null) {
            throw new IllegalStateException("initDisplayMode not called");
        }
    }
}
