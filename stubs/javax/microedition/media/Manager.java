/*
 * Stand-in for MicroEmulator's JSR-135 Manager, a plain stand-in for the camera and video devices
 * MicroEmulator lacks. It shadows MicroEmulator's own class, so it must come before the
 * microemu-midp jar on the class path. Same public members as MicroEmulator's Manager; audio
 * streams go to MicroEmulator's own players as before, "capture://" locators get the camera
 * stand-in and "video/..." streams the video stand-in (devices.VideoPlayer).
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

import devices.VideoPlayer;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    /** The snapshot encodings of the camera stand-in. */
    private static final String[] CAPTURE_TYPES = {"image/png", "image/jpeg"};

    public static String[] getSupportedContentTypes(String protocol) {
        if ("capture".equals(protocol)) {
            return (String[]) CAPTURE_TYPES.clone();
        }
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    /** "capture://..." opens the camera stand-in; other locators, as in MicroEmulator, give null. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator != null && locator.startsWith("capture://")) {
            Player player = VideoPlayer.camera(locator.substring("capture://".length()));
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.startsWith("video/")) {
            Player player = VideoPlayer.stream(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
