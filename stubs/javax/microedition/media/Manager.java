// Stand-in for the phone's media device (JSR-135): replaces MicroEmulator's Manager, whose
// createPlayer returns null for "capture://audio" and for "audio/amr". Every player made here
// is a StandInPlayer (a silent microphone and a speaker that plays for as long as the data
// lasts). playTone is kept because MicroEmulator's own PCTonePlayer calls it; it still plays
// through MicroEmulator's PCTone. For this class to be the one the MIDlet reaches, the compiled
// stubs must come before the MicroEmulator jar on the JVM class path: MicroEmulator's MIDlet
// class loader always asks its parent for javax.* classes.
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

public final class Manager {

	private Manager() {
	}

	/** Only "capture://audio" (optionally with "?parameters") is served: a stand-in microphone. */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator == null) {
			throw new IllegalArgumentException("locator is null");
		}
		if (!locator.equals("capture://audio") && !locator.startsWith("capture://audio?")) {
			throw new MediaException("media stand-in: no device for locator " + locator);
		}
		return register(new StandInPlayer(null, StandInPlayer.WAV));
	}

	/** Reads the whole stream; the player "plays" those bytes for as long as they last. */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (stream == null) {
			throw new IllegalArgumentException("stream is null");
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = stream.read(buffer)) != -1) {
			data.write(buffer, 0, n);
		}
		return register(new StandInPlayer(data.toByteArray(), type));
	}

	/** Called by MicroEmulator's PCTonePlayer; delegates to MicroEmulator's PC tone generator. */
	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		Tone.PC_TONE.play(note, duration, volume);
	}

	/** Like the jar's Manager: MicroEmulator closes registered players when the MIDlet is destroyed. */
	private static Player register(Player player) {
		MIDletBridge.addMediaPlayer(player);
		return player;
	}

	static void closed(Player player) {
		MIDletBridge.removeMediaPlayer(player);
	}

	/** Holder so the PC tone generator is only created when a tone is played. */
	private static final class Tone {
		static final org.microemu.midp.media.audio.PCTone PC_TONE = new org.microemu.midp.media.audio.PCTone();
	}
}
