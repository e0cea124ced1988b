// Stand-in for the phone's media device (JSR-135): the one Player that Manager hands out.
// As a capture player ("capture://audio") it is its own RecordControl, a microphone that takes
// in silence: commit() writes an audio/x-wav file (8 kHz, 8-bit, mono, 44-byte header) holding
// one silent sample per 1/8000 s that it was recording while the player was STARTED.
// As a player made from a stream it "plays" the bytes for as long as they last: that WAV at
// 8000 bytes/s, or AMR frames of 20 ms each. Events reach listeners on the player's own thread.
package javax.microedition.media;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.media.control.RecordControl;

final class StandInPlayer implements Player, RecordControl, Runnable {

	static final String WAV = "audio/x-wav";
	private static final int RATE = 8000; // bytes per second of the 8 kHz 8-bit mono WAV
	private static final int[] AMR_NB = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };

	private final String type;
	private final long durationMs; // -1 for the capture player (live, no end)
	private final Vector listeners = new Vector();
	private int state = UNREALIZED;
	private int loopCount = 1;
	private OutputStream out;
	private boolean recording;
	private long recordedMs;
	private long mark;

	/** data == null makes a capture player. */
	StandInPlayer(byte[] data, String type) {
		this.type = type;
		if (data == null) {
			durationMs = -1;
		} else if (WAV.equals(type)) {
			durationMs = (data.length - 44) * 1000L / RATE;
		} else {
			long frames = 0; // after the "#!AMR\n" header
			for (int i = 6; i < data.length; i += 1 + AMR_NB[(data[i] >> 3) & 0x0F]) {
				frames++;
			}
			durationMs = frames * 20;
		}
	}

	/** Every change of state first adds the time since the last one if the microphone took in sound. */
	private void setState(int s) {
		long now = System.currentTimeMillis();
		if (recording && state == STARTED) {
			recordedMs += now - mark;
		}
		mark = now;
		state = s;
		notifyAll();
	}

	public synchronized void realize() {
		if (state == UNREALIZED) {
			setState(REALIZED);
		}
	}

	public synchronized void prefetch() {
		if (state == UNREALIZED || state == REALIZED) {
			setState(PREFETCHED);
		}
	}

	public synchronized void start() {
		if (state != STARTED) {
			setState(STARTED);
			new Thread(this).start();
		}
	}

	public synchronized void stop() {
		if (state == STARTED) {
			setState(PREFETCHED);
		}
	}

	public synchronized void deallocate() {
		stop();
		if (state == PREFETCHED) {
			setState(REALIZED);
		}
	}

	public synchronized void close() {
		if (state != CLOSED) {
			setState(CLOSED);
			Manager.closed(this);
		}
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized void setLoopCount(int count) {
		loopCount = count;
	}

	public long setMediaTime(long now) {
		return 0;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public long getDuration() {
		return durationMs < 0 ? TIME_UNKNOWN : durationMs * 1000;
	}

	/** The player's type, which for the capture player is also the type that commit() writes. */
	public String getContentType() {
		return type;
	}

	public void addPlayerListener(PlayerListener l) {
		listeners.addElement(l);
	}

	public void removePlayerListener(PlayerListener l) {
		listeners.removeElement(l);
	}

	public Control[] getControls() {
		return durationMs < 0 ? new Control[] { this } : new Control[0];
	}

	public Control getControl(String name) {
		return durationMs < 0 && name.endsWith("RecordControl") ? this : null;
	}

	/** The player's own thread: "started", then after each loop "endOfMedia", until stopped or closed. */
	public void run() {
		int loops = loopCount; // -1 never reaches 0
		do {
			send(PlayerListener.STARTED, new Long(0));
			synchronized (this) {
				long end = System.currentTimeMillis() + durationMs;
				for (long left = durationMs; state == STARTED && left > 0; left = end - System.currentTimeMillis()) {
					try {
						wait(left);
					} catch (InterruptedException e) {
						// check again
					}
				}
				if (state != STARTED || durationMs < 0) {
					return;
				}
				if (--loops == 0) {
					setState(PREFETCHED);
				}
			}
			send(PlayerListener.END_OF_MEDIA, new Long(durationMs * 1000));
		} while (loops != 0);
	}

	private void send(String event, Object data) {
		for (int i = 0; i < listeners.size(); i++) {
			((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
		}
	}

	// ---- RecordControl: the stand-in microphone ----

	public synchronized void setRecordStream(OutputStream stream) {
		out = stream;
	}

	public synchronized void startRecord() {
		setState(state);
		recording = true;
	}

	public void commit() throws IOException {
		long ms;
		synchronized (this) {
			setState(state);
			recording = false;
			ms = recordedMs;
			recordedMs = 0;
		}
		int samples = (int) (ms * RATE / 1000);
		byte[] wav = new byte[44 + samples];
		String[] tags = { "RIFF", "WAVE", "fmt ", "data" };
		int[] at = { 0, 8, 12, 36 };
		for (int t = 0; t < 4; t++) {
			for (int i = 0; i < 4; i++) {
				wav[at[t] + i] = (byte) tags[t].charAt(i);
			}
		}
		int[] fields = { 4, 36 + samples, 16, 16, 20, 1 | 1 << 16, 24, RATE, 28, RATE, 32, 1 | 8 << 16, 40, samples };
		for (int f = 0; f < fields.length; f += 2) {
			for (int i = 0; i < 4; i++) {
				wav[fields[f] + i] = (byte) (fields[f + 1] >> (8 * i));
			}
		}
		for (int i = 44; i < wav.length; i++) {
			wav[i] = (byte) 0x80; // silence in unsigned 8-bit PCM
		}
		out.write(wav);
		out.flush();
	}
}
