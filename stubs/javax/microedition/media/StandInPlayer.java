// Stand-in for the phone's media device (JSR-135): the one Player that Manager hands out.
// As a capture player ("capture://audio") it carries a RecordControl whose microphone takes
// in silence: commit() writes an audio/x-wav file (8 kHz, 8-bit, mono) holding one silent
// sample per 1/8000 s that the recorder was recording while the player was STARTED.
// As a player made from a stream it "plays" the bytes for as long as they last: the duration
// comes from the WAV header (data size / byte rate), from the AMR frame count (20 ms a frame),
// or else from a byte rate of 8000 bytes/s. Events reach listeners on the player's own thread.
package javax.microedition.media;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.media.control.RecordControl;

final class StandInPlayer implements Player {

	static final String WAV = "audio/x-wav";
	private static final int RATE = 8000; // bytes per second of the 8 kHz 8-bit mono WAV
	private static final int[] AMR_NB = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
	private static final int[] AMR_WB = { 17, 23, 32, 36, 40, 46, 50, 58, 60, 5, 0, 0, 0, 0, 0, 0 };

	private final String type;
	private final long durationMs; // -1 for the capture player (live, no end)
	private final Recorder recorder; // null unless capture
	private final Vector listeners = new Vector();
	private final Vector events = new Vector(); // pairs: event name, event data
	private int state = UNREALIZED;
	private int loopCount = 1;
	private int loopsLeft = 1;
	private long playedMs; // media time within the current loop while not STARTED
	private long runStart; // clock when the current STARTED stretch (or loop) began
	private Thread worker;

	/** data == null makes a capture player. */
	StandInPlayer(byte[] data, String type) {
		if (data == null) {
			this.type = type;
			durationMs = -1;
			recorder = new Recorder();
			System.out.println("media stand-in: capture player for the microphone (" + type + ")");
			return;
		}
		recorder = null;
		long ms;
		String sniffed;
		if (data.length >= 12 && startsWith(data, 0, "RIFF") && startsWith(data, 8, "WAVE")) {
			sniffed = WAV;
			ms = wavMs(data);
		} else if (startsWith(data, 0, "#!AMR") || "audio/amr".equals(type)) {
			sniffed = "audio/amr";
			ms = amrMs(data);
		} else {
			sniffed = "application/octet-stream";
			ms = data.length * 1000L / RATE;
		}
		this.type = type != null ? type : sniffed;
		durationMs = ms;
		System.out.println("media stand-in: player for " + data.length + " bytes of " + this.type + ", " + ms + " ms");
	}

	private static boolean startsWith(byte[] b, int at, String s) {
		if (b.length < at + s.length()) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (b[at + i] != (byte) s.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private static long le32(byte[] b, int i) {
		return (b[i] & 0xFFL) | (b[i + 1] & 0xFFL) << 8 | (b[i + 2] & 0xFFL) << 16 | (b[i + 3] & 0xFFL) << 24;
	}

	/** Walks the RIFF chunks for the byte rate in "fmt " and the size of "data". */
	private static long wavMs(byte[] b) {
		long byteRate = RATE;
		int i = 12;
		while (i + 8 <= b.length) {
			long size = le32(b, i + 4);
			if (startsWith(b, i, "fmt ") && i + 16 <= b.length) {
				byteRate = le32(b, i + 12);
			} else if (startsWith(b, i, "data")) {
				long size2 = Math.min(size, b.length - i - 8); // header may overstate a cut file
				return byteRate > 0 ? size2 * 1000 / byteRate : 0;
			}
			i += 8 + (int) Math.min(size + (size & 1), b.length);
		}
		return 0;
	}

	/** Counts frames after the "#!AMR\n" or "#!AMR-WB\n" header; every frame is 20 ms. */
	private static long amrMs(byte[] b) {
		int[] sizes = AMR_NB;
		int i = 0;
		if (startsWith(b, 0, "#!AMR-WB\n")) {
			sizes = AMR_WB;
			i = 9;
		} else if (startsWith(b, 0, "#!AMR\n")) {
			i = 6;
		}
		long frames = 0;
		while (i < b.length) {
			i += 1 + sizes[(b[i] >> 3) & 0x0F];
			frames++;
		}
		return frames * 20;
	}

	// ---- state machine ----

	private void checkOpen() {
		if (state == CLOSED) {
			throw new IllegalStateException("player is closed");
		}
	}

	private void setState(int s) {
		if (recorder != null) {
			recorder.tick();
		}
		state = s;
	}

	public synchronized void realize() throws MediaException {
		checkOpen();
		if (state == UNREALIZED) {
			setState(REALIZED);
		}
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			setState(PREFETCHED);
		}
	}

	public synchronized void start() throws MediaException {
		prefetch();
		if (state == STARTED) {
			return;
		}
		if (durationMs >= 0 && playedMs >= durationMs) {
			playedMs = 0; // started again after end of media: from the beginning
		}
		runStart = System.currentTimeMillis();
		setState(STARTED);
		if (durationMs >= 0) {
			System.out.println("media stand-in: playing " + (durationMs - playedMs) + " ms of " + type
					+ (loopsLeft == 1 ? "" : loopsLeft < 0 ? ", looping" : ", loops left " + loopsLeft));
		}
		post(PlayerListener.STARTED, new Long(playedMs * 1000));
	}

	public synchronized void stop() throws MediaException {
		checkOpen();
		if (state == STARTED) {
			playedMs = position();
			setState(PREFETCHED);
			post(PlayerListener.STOPPED, new Long(playedMs * 1000));
		}
	}

	public synchronized void deallocate() {
		checkOpen();
		if (state == STARTED) {
			try {
				stop();
			} catch (MediaException e) {
				// stop() of this player does not throw it
			}
		}
		if (state == PREFETCHED) {
			setState(REALIZED);
		}
	}

	public synchronized void close() {
		if (state == CLOSED) {
			return;
		}
		setState(CLOSED);
		post(PlayerListener.CLOSED, null);
		Manager.closed(this);
		System.out.println("media stand-in: player closed");
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized void setLoopCount(int count) {
		checkOpen();
		if (state == STARTED) {
			throw new IllegalStateException("player is started");
		}
		if (count == 0 || count < -1) {
			throw new IllegalArgumentException("loop count " + count);
		}
		loopCount = count;
		loopsLeft = count;
	}

	private long position() {
		long p = playedMs + (state == STARTED ? System.currentTimeMillis() - runStart : 0);
		return durationMs >= 0 && p > durationMs ? durationMs : p;
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		checkOpen();
		if (state == UNREALIZED) {
			throw new IllegalStateException("player is unrealized");
		}
		if (durationMs < 0) {
			throw new MediaException("media stand-in: cannot set media time of a live source");
		}
		playedMs = Math.max(0, Math.min(now / 1000, durationMs));
		runStart = System.currentTimeMillis();
		notifyAll();
		return playedMs * 1000;
	}

	public synchronized long getMediaTime() {
		checkOpen();
		return position() * 1000;
	}

	public synchronized long getDuration() {
		checkOpen();
		return durationMs < 0 ? TIME_UNKNOWN : durationMs * 1000;
	}

	public synchronized String getContentType() {
		checkOpen();
		if (state == UNREALIZED) {
			throw new IllegalStateException("player is unrealized");
		}
		return type;
	}

	public synchronized void addPlayerListener(PlayerListener l) {
		checkOpen();
		if (l != null && !listeners.contains(l)) {
			listeners.addElement(l);
		}
	}

	public synchronized void removePlayerListener(PlayerListener l) {
		checkOpen();
		listeners.removeElement(l);
	}

	public synchronized Control[] getControls() {
		checkControls();
		return recorder == null ? new Control[0] : new Control[] { recorder };
	}

	public synchronized Control getControl(String name) {
		if (name == null) {
			throw new IllegalArgumentException("control name is null");
		}
		checkControls();
		boolean record = name.equals("RecordControl") || name.equals("javax.microedition.media.control.RecordControl");
		return record ? recorder : null;
	}

	private void checkControls() {
		checkOpen();
		if (state == UNREALIZED) {
			throw new IllegalStateException("player is unrealized");
		}
	}

	// ---- the player's own thread: times playback and delivers events in order ----

	private void post(String event, Object data) {
		events.addElement(event);
		events.addElement(data);
		wake();
	}

	private void wake() {
		if (worker == null) {
			worker = new Thread(new Runnable() {
				public void run() {
					work();
				}
			});
			worker.start();
		}
		notifyAll();
	}

	private void work() {
		while (true) {
			String event;
			Object data;
			PlayerListener[] targets;
			synchronized (this) {
				while (events.isEmpty()) {
					if (state != STARTED || durationMs < 0) {
						worker = null; // idle; post() starts a new thread when needed
						return;
					}
					long left = runStart + durationMs - playedMs - System.currentTimeMillis();
					if (left > 0) {
						try {
							wait(left);
						} catch (InterruptedException e) {
							// check again
						}
					} else {
						endOfMedia(runStart + durationMs - playedMs);
					}
				}
				event = (String) events.elementAt(0);
				data = events.elementAt(1);
				events.removeElementAt(0);
				events.removeElementAt(0);
				targets = new PlayerListener[listeners.size()];
				listeners.copyInto(targets);
			}
			for (int i = 0; i < targets.length; i++) {
				try {
					targets[i].playerUpdate(this, event, data);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Called with the lock held when a loop has played to its end at clock time 'at'. */
	private void endOfMedia(long at) {
		post(PlayerListener.END_OF_MEDIA, new Long(durationMs * 1000));
		if (loopsLeft > 0) {
			loopsLeft--;
		}
		if (loopsLeft != 0) {
			playedMs = 0; // loop back to the beginning
			runStart = at;
			post(PlayerListener.STARTED, new Long(0));
		} else {
			System.out.println("media stand-in: end of media after " + durationMs + " ms x " + loopCount);
			loopsLeft = loopCount;
			playedMs = durationMs;
			setState(PREFETCHED);
		}
	}

	// ---- the stand-in microphone ----

	private final class Recorder implements RecordControl {
		private OutputStream out;
		private boolean recording;
		private long recordedMs;
		private long mark;

		/** Adds the time since the last tick if the microphone was taking in sound. */
		void tick() {
			long now = System.currentTimeMillis();
			if (recording && state == STARTED) {
				recordedMs += now - mark;
			}
			mark = now;
		}

		public void setRecordStream(OutputStream stream) {
			synchronized (StandInPlayer.this) {
				if (stream == null) {
					throw new IllegalArgumentException("stream is null");
				}
				if (recording) {
					throw new IllegalStateException("recording; commit first");
				}
				out = stream;
			}
		}

		public void startRecord() {
			synchronized (StandInPlayer.this) {
				if (out == null) {
					throw new IllegalStateException("setRecordStream was not called");
				}
				tick();
				recording = true;
			}
		}

		public void commit() throws IOException {
			OutputStream target;
			long ms;
			synchronized (StandInPlayer.this) {
				if (out == null) {
					throw new IllegalStateException("setRecordStream was not called");
				}
				tick();
				recording = false;
				target = out;
				out = null;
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
			target.write(wav);
			target.flush();
			System.out.println("media stand-in: recorded " + wav.length + " bytes (" + ms + " ms of silence, " + WAV + ")");
		}

		public String getContentType() {
			return WAV;
		}
	}
}
