package galmeVia.services;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import galmeVia.galmeVia_2;
import galmeVia.MainCanvas;
import galmeVia.listeners.ReadyListener;
import galmeVia.listeners.TextListener;

/**
 * Keeps loaded visuals in memory and downloads remote resources when needed.
 */
public final class ImageCache implements TextListener {

    /** Placeholder returned while remote images are loading. */
    private Image blankImage = null;

    /** Resources currently waiting for remote data. */
    private Hashtable pendingCallbacks = new Hashtable();

    /** Current download worker, if one is active. */
    private DownloadThread loader;

    /**
     * Shared by every instance. Values are Image, or whatever a finished download delivers (byte[]
     * for raw downloads). Scaled copies sit under pic + "w=" + width + "xh=" + height + "_c=" +
     * color.
     */
    protected static Hashtable cache = new Hashtable();

    /**
     * loadMultimediaIcons must run first, because it caches the placeholder tile under the key
     * loaded last.
     */
    public ImageCache() {
        loadSmileys();
        loadSexIcons();
        loadMultimediaIcons();
        blankImage = load("local:/data/blankImage.png", null);
    }

    /**
     * Stores an image under the supplied key, replacing old entries for the same prefix.
     */
    public final void store(String pic, Image img) {
        // This drops the exact key and all scaled variants built from it, so no stale scaled copy
        // survives.
        removeWithPrefix(pic);
        cache.put(pic, img);
    }

    /**
     * Returns a cached scaled variant or creates and caches one on demand.
     */
    public final Image loadScaled(String pic, int width, int height, int color, ReadyListener listener) {
        // For example, "local:/a.png" at 30x20 with color 0 uses the key
        // "local:/a.pngw=30xh=20_c=0".
        Image result = (Image) cache.get(pic + "w=" + width + "xh=" + height + "_c=" + color);
        if (result == null) {
            Image sourceImage = (Image) cache.get(pic);
            if (sourceImage == null) {
                sourceImage = load(pic, listener);
            }
            if (sourceImage != null) {
                result = scale(sourceImage, width, height, color);
                // The placeholder's scaled copy is not cached, so once the download lands the next
                // call rescales the real image.
                if (!sourceImage.equals(blankImage)) {
                    cache.put(pic + "w=" + width + "xh=" + height + "_c=" + color, result);
                }
            }
        }
        return result;
    }

    /**
     * Loads an image from local resources, cached files, or starts a remote download.
     */
    public final Image load(String pic, ReadyListener listener) {
        // Scaled-variant keys are refused, so they are never loaded as a source.
        if (pic.indexOf("w=") != -1 && pic.indexOf("xh=") != -1) {
            return null;
        }
        Image image = (Image) cache.get(pic);
        if (image == null) {
            try {
                if (pic.startsWith("local:")) {
                    // substring(6) strips "local:". A copy in the record store takes precedence
                    // over the bundled resource, read through this class: by name alone,
                    // MicroEmulator finds it only once the MIDlet has started, and the pages may be
                    // built before that.
                    if (RecordFileStore.exists(pic.substring(6))) {
                        byte[] b = galmeVia_2.recordStore.readBytes(pic.substring(6));
                        image = Image.createImage(b, 0, b.length);
                    } else {
                        image = Image.createImage(getClass().getResourceAsStream(pic.substring(6)));
                    }
                    if (image != null) {
                        cache.put(pic, image);
                    }
                } else if (pic.startsWith("http:") || pic.startsWith("forcedhttp:")) {
                    // Remote images answer with the placeholder until data arrives. With no stored
                    // copy and downloads not allowed, the placeholder is returned but not cached.
                    image = blankImage;
                    byte[] b;
                    if (RecordFileStore.exists(pic)) {
                        b = galmeVia_2.recordStore.readBytes(pic);
                        image = Image.createImage(b, 0, b.length);
                    } else if (MainCanvas.instance.chatSettingsPage.generalTab.receivePhotos.checked
                            || pic.startsWith("forcedhttp:")) {
                        loader = new DownloadThread();
                        // mode 0: image download
                        loader.setup(pic, 0, this, MainCanvas.instance.currentPage);
                        loader.start();
                        // The cached placeholder keeps later calls from starting another download
                        // for this URL until onDownloaded replaces it.
                        pendingCallbacks.put(pic, listener);
                        cache.put(pic, image);
                    }
                }
            } catch (IOException ioe) {
            }
        }
        return image;
    }

    /**
     * Loads raw bytes for multimedia content and starts remote downloads when needed.
     */
    public final byte[] loadBytes(String pic, ReadyListener listener) {
        byte[] image = (byte[]) cache.get(pic);
        // A new download starts only when none is pending for this URL.
        if (image == null && pic.startsWith("http:") && !pendingCallbacks.containsKey(pic)) {
            if (MainCanvas.instance.chatSettingsPage.generalTab.receivePhotos.checked) {
                loader = new DownloadThread();
                // mode 1: raw byte download
                loader.setup(pic, 1, this, MainCanvas.instance.currentPage);
                loader.start();
                pendingCallbacks.put(pic, listener);
            }
        }
        return image;
    }

    /**
     * Two 20x20 tiles: x=0 is girl, x=20 is boy. Any failure leaves both keys absent.
     */
    private static void loadSexIcons() {
        try {
            Image img = Image.createImage("/data/girl_boy.png");
            Image image = Image.createImage(img, 0, 0, 20, 20, Sprite.TRANS_NONE);
            cache.put("local:/data/sex/girl.png", image);

            image = Image.createImage(img, 20, 0, 20, 20, Sprite.TRANS_NONE);
            cache.put("local:/data/sex/boy.png", image);
        } catch (Exception e) {
        }
    }

    /**
     * Three 30x30 tiles at x=0, 30 and 60; the first becomes the loading placeholder.
     */
    private static void loadMultimediaIcons() {
        try {
            Image img = Image.createImage("/data/multimediaIcons.png");
            Image image = Image.createImage(img, 0, 0, 30, 30, Sprite.TRANS_NONE);
            cache.put("local:/data/blankImage.png", image);

            image = Image.createImage(img, 30, 0, 30, 30, Sprite.TRANS_NONE);
            cache.put("local:/data/play.png", image);

            image = Image.createImage(img, 60, 0, 30, 30, Sprite.TRANS_NONE);
            cache.put("local:/data/audio.png", image);
        } catch (Exception e) {
        }
    }

    /**
     * A 6x6 grid of 23px tiles, numbered 1 to 36 row by row. Row 2, col 3 is cropped at (69,46)
     * and stored as "16.png".
     */
    private static void loadSmileys() {
        try {
            Image images = Image.createImage("/data/smileys.png");
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 6; col++) {
                    Image image = Image.createImage(images, col * 23, row * 23, 23, 23, Sprite.TRANS_NONE);
                    cache.put("local:/data/emotions/" + (row * 6 + col + 1) + ".png", image);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Remove-then-put replaces the placeholder. The listener is taken out before it is called, so
     * it fires once.
     */
    public final void onDownloaded(Object data, String url) {
        cache.remove(url);
        cache.put(url, data);
        ReadyListener listener = (ReadyListener) pendingCallbacks.get(url);
        pendingCallbacks.remove(url);
        if (listener != null) {
            listener.onReady();
        }
    }

    /**
     * The download was over the size limit. The listener is dropped without a call, and for images
     * the cached placeholder stays, so no retry starts.
     */
    public final void onTooLarge(String url) {
        ReadyListener listener = (ReadyListener) pendingCallbacks.get(url);
        pendingCallbacks.remove(url);
        if (listener != null) {
            String message =
                    url + " " + LanguageManager.getString("resimBoyutAsimi");
        }
    }

    /**
     * Removes cached entries that exactly match the prefix or begin with it.
     */
    private static void removeWithPrefix(String prefix) {
        if (cache.containsKey(prefix)) {
            cache.remove(prefix);
        }
        Enumeration keys = cache.keys();
        String key;
        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            if (key.startsWith(prefix)) {
                cache.remove(key);
            }
        }
    }

    /**
     * Scales an image down to fit the given bounds, first scaling the columns
     * and then the rows.
     * 
     * @param src
     *            The image to scale
     * @param width
     *            The maximum width of the image
     * @param height
     *            The maximum height of the image
     * @param fillColor
     *            The color to fill the borders of the scaled image with if the
     *            aspect ratios don't match perfectly
     * @return The scaled image
     */
    public static Image scale(Image src, int width, int height, int fillColor) {
        // A null source yields null.
        if (src == null) {
            return null;
        }

        int iw = src.getWidth();
        int ih = src.getHeight();

        // Calculate the scale
        int scaleX = 100 * width / iw;
        int scaleY = 100 * height / ih;

        // Integer percentages; the tighter axis wins so the result fits both bounds. 200x100 into
        // 50x50 gives scaleX=25 and scaleY=50, so scale=25 and the output is 50x25. At 100 or more
        // the source is returned as is, so images are never enlarged.
        int scale = (scaleX < scaleY) ? scaleX : scaleY;
        if (scale >= 100) {
            return src;
        }

        int w = iw * scale / 100;
        int h = ih * scale / 100;

        // The first pass scales only the columns and keeps the full source height.
        Image columnsScaled = Image.createImage(w, ih);
        Graphics g = columnsScaled.getGraphics();

        // Horizontal pass in 16.16 fixed point: s is the source-to-destination column ratio and xa
        // starts half a step in, so each column samples a source column's centre. For iw=200,
        // w=50: s=4<<16, and the picked source columns are 2, 6, 10 and so on.
        for (int x = 0, xPos = 0, s = ((iw) << 16) / w, xa = s / 2; x < w; x++) {
            g.setClip(xPos, 0, 1, ih);
            // The clip admits one destination column, and shifting the whole source left by
            // (xa>>16) puts that source column under xPos.
            g.drawImage(src, xPos - (xa >> 16), 0, Graphics.TOP | Graphics.LEFT);
            xPos++;
            xa += s;
        }

        Image scaled = Image.createImage(w, h);
        g = scaled.getGraphics();
        // Fill first so transparent source pixels end up as fillColor.
        g.setColor(fillColor);
        g.fillRect(0, 0, w, h);

        // Vertical pass, same fixed-point stepping, reading rows from the column-scaled image.
        for (int y = 0, yPos = 0, s = ((ih) << 16) / h, ya = s / 2; y < h; y++) {
            g.setClip(0, yPos, iw, 1);
            g.drawImage(columnsScaled, 0, yPos - (ya >> 16), Graphics.TOP | Graphics.LEFT);
            yPos++;
            ya += s;
        }

        return scaled;
    }
}
