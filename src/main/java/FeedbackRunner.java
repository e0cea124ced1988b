import javax.microedition.lcdui.Display;

/**
 * Runs the vibration and sound feedback in a background thread.
 */
public class FeedbackRunner implements Runnable {
	
	/**
	 * The midlet object.
	 */
	private LieDetectorMidlet midlet;

	/**
	 * Creates the runner and starts its thread.
	 *
	 * @param midlet the midlet object.
	 */
	public FeedbackRunner(LieDetectorMidlet midlet) {
		this.midlet = midlet;
		// The thread starts inside the constructor, so it begins as soon as the object is created.
		new Thread(this).start();
	}

	/**
	 * Controls audio and tactile feedback.
	 */
	public void run() {
		//vibrates at 100ms intervals while screen 36 is shown
		if (midlet.screenId == 36) {
			while (!midlet.destroying && midlet.screenId == 36) {
				try {
					if (midlet.vibrateEnabled == true) {
						// A 100 ms vibration followed by a 100 ms sleep gives near-continuous
						// buzzing until the screen changes or the midlet is destroyed.
						Display.getDisplay(midlet).vibrate(100);
					}
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else if (midlet.screenId == 39) {
			//plays the truth sound if the last result is above 1,
			//otherwise the lie sound
			if (midlet.soundsSupported) {
				// Reads the newest record, so the first analysis must hold at least one entry.
				if (midlet.analyses[0].kinds[midlet.analyses[0].recordCount - 1] > 1) {
					midlet.playSound("/truth.amr");
				} else {
					midlet.playSound("/lie.amr");
				}
			}
			//waits until the screen changes
			while (!midlet.destroying && midlet.screenId == 39) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			//stops the sound
			if (midlet.soundsSupported) {
				// The sound is stopped only after the screen has left 39, so it plays for as long
				// as the result is shown.
				midlet.stopSound();
			}
		}
	}
}
