// Stand-in for the phone's media device (JSR-135): replaces MicroEmulator's Manager, whose
// createPlayer returns null for "capture://audio" and for "audio/amr". Every player made here
// is a StandInPlayer (a silent microphone and a speaker that plays for as long as the data
// lasts). For this class to be the one the MIDlet reaches, the compiled stubs must come before
// the MicroEmulator jar on the JVM class path: MicroEmulator's MIDlet class loader always asks
// its parent for javax.* classes.
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

public final class Manager {

	private Manager() {
	}

	/** The only locator the MIDlet uses is "capture://audio": a stand-in microphone. */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		return register(new StandInPlayer(null, StandInPlayer.WAV));
	}

	/** Reads the whole stream; the player "plays" those bytes for as long as they last. */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = stream.read(buffer)) != -1) {
			data.write(buffer, 0, n);
		}
		return register(new StandInPlayer(data.toByteArray(), type));
	}

	/** Like the jar's Manager: MicroEmulator closes registered players when the MIDlet is destroyed. */
	private static Player register(Player player) {
		MIDletBridge.addMediaPlayer(player);
		return player;
	}

	static void closed(Player player) {
		MIDletBridge.removeMediaPlayer(player);
	}
}
