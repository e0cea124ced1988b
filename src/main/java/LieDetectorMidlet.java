/*
 * Runs a phone app that walks a user through a question-and-answer session, from saved settings
 * through screens, audio recording and results. startApp loads the owner name and the sound and
 * vibrate flags from a record store, creates the commands and shows the welcome screen. Each show
 * method builds a screen, makes this object its command listener and passes it to showScreen,
 * which records the new and previous screen id and argument. commandAction routes each command by
 * the current screenId, and onItemChanged reacts to name edits and finished loading tasks.
 * saveAndExit writes the settings back before the app ends.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class LieDetectorMidlet
	extends MIDlet
	implements CommandListener, Listener {


	/**
	 * Shared value set only by pickRandom(true) and read back by pickRandom(false), so one draw
	 * per question is reused when its result is recorded; always in 0..3.
	 */
	private static byte randomPick = 0;

	/**
	 * True when no record store existed at load or the stored owner name is empty; the welcome
	 * screen then leads to the name form, and that form offers exit instead of back.
	 */
	private boolean firstRun;
	public boolean destroying = false;

	/**
	 * Id of the screen now shown; commandAction and onItemChanged switch on it. Ids in use are 0
	 * main menu, 1 options, 2 instructions, 4 settings, 20 welcome, 21 name form, 23 credits, 24
	 * summary, 32 ask prompt, 33 question, 34 loading, 35 recording, 36 answer, 37 ask again, 38
	 * info and 39 per-question result.
	 */
	public static byte screenId;
	/**
	 * The name form reads this to tell whether it was opened from the welcome screen (20), from
	 * settings (4) or from the question flow.
	 */
	private byte previousScreenId;
	
	/**
	 * Screen to open once a loading task reports done, for example 38 on the recording screen and
	 * 24 on the loading screen.
	 */
	public byte screenArg;
	private byte previousScreenArg;

	/**
	 * Only screen ids below 6 are stored, so in practice the main menu, options and settings keep
	 * a selection; startApp sets every entry back to zero.
	 */
	public byte[] menuChoices = new byte[6]; //Last selected index per menu screen, indexed by screen id

	/**
	 * Mirrors whether the name field is non-empty, so onItemChanged swaps commands only when the
	 * field goes from empty to filled or back.
	 */
	private boolean nameEntered;
	private static Display display;

	/**
	 * Maps a resource path to its loaded Image; filled only by loadImage.
	 */
	private static Hashtable imageCache = new Hashtable();
	
	private Command backCommand;
	private Command backCommandAlt;
	private Command okCommand;
	private Command okCommandAlt;
	private static Command okCommandDebug;
	private Command selectCommand;
	private Command deleteCommand;
	private Command menuCommand;
	private Command onCommand, offCommand;
	private Command repeatCommand;
	private Command exitCommand;
	private Command stopCommand;
	private Command stopCommandAlt;
	private Command startCommand;
	private Command yesCommand, noCommand;
	
	
	/**
	 * Empty until the user enters a name; it replaces the '¶' marker in prompt texts.
	 */
	private String ownerName = "";
	public boolean soundsEnabled = true;
	public boolean vibrateEnabled = true;
	private String analysisName;
	
	public ChoiceScreen settingsMenu = null;
    
	/**
	 * Stays 0 until setSample stores a tested person's name; after that the name form is prefilled
	 * with that name.
	 */
	private byte hasSample = 0;

	/**
	 * Only slot 0 is used; setSample replaces it for each new tested person.
	 */
	public LieTracker[] analyses = new LieTracker[1];
    
	private LoadingTask loadingTask;
	private Player player;
	private AudioRecorder recorder;
	public boolean recordingFailed = false;
	/**
	 * Builds up step markers from playSound and stopSound, with e1 to e6 marking the step that
	 * threw.
	 */
	private String trace="";
	public boolean soundsSupported = true;
	public boolean vibrateSupported = true;
	
	/**
	 * Also used by showMessage, showInfo and showAskPrompt, each of which replaces it with a new
	 * screen.
	 */
	private MeterScreen currentAlert; //Handle to the current message screen being displayed


	public void startApp()
		throws MIDletStateChangeException {

		// Runs on every startApp call, while the state loading below runs only on the first start.
		ImageLoader.display = Display.getDisplay(this);

		if (display == null) {//only true before the first screen has been shown
			// Must run before showWelcome, because loadState calls createCommands and the welcome
			// screen adds backCommand.
			loadState();
			showWelcome();
			// An empty stored name also counts as a first run, so the user is asked for a name
			// again.
			if (ownerName.equals("")) {
				firstRun = true;
			}

			// The support flags override stored preferences, so an unsupported feature is never
			// left enabled.
			if (!soundsSupported) {
				System.out.println("sounds made flase");
				soundsEnabled = false;
			}
			if (!vibrateSupported) {
				System.out.println("vibrate made flase");
				vibrateEnabled = false;
			}
		}
		System.out.println("ownername:" + ownerName + " sounds:" + soundsEnabled);


		// Each start or resume puts every remembered menu selection back on the first item.
		for (int i = 0; i < menuChoices.length; i++) {
			menuChoices[i] = 0;
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional)
		throws MIDletStateChangeException {
		System.out.println("destroyapp");
		// Set before saving so other code can see that shutdown is under way.
		destroying = true;
		saveAndExit();
	}

	private void saveAndExit() {
		if (ownerName != "") {

			RecordStore rms = null;
			try {
				rms = RecordStore.openRecordStore("liedetector", true);
				// The first id in the enumeration is the single record that loadState added on the
				// first run; that record is overwritten, not appended.
				int recordId = rms.enumerateRecords(null, null, false).nextRecordId();
				byte[] data = serializeState();
				// Any failure while saving is ignored, and the finally block still tries to close
				// the store.
				rms.setRecord(recordId, data, 0, data.length);

				player = null;
			} catch (Exception ex000) {
			} finally {
				try {
					rms.closeRecordStore();
				} catch (Exception ex001) {
				}
			}

		}
		// Runs whether or not saving succeeded, so both exit commands and destroyApp always end
		// the MIDlet here.
		notifyDestroyed();
	}


	/**
	* Shows the given screen and remembers the previous screen id and argument.
	* @param displayable the screen to show
	* @param screenId_ id of the new screen
	* @param arg argument of the new screen (mostly the id of the screen to go to next)
	*/
	private void showScreen(Displayable displayable, byte screenId_, byte arg) {
		// The old id and argument are saved before they are overwritten, so the next screen can
		// branch on where it came from.
		previousScreenId = this.screenId;
		previousScreenArg = this.screenArg;
		this.screenId = screenId_;
		this.screenArg = arg;
		// The display is fetched lazily; startApp treats a null display as the first start.
		if (display == null) {
			display = Display.getDisplay(this);
		}
		display.setCurrent(displayable);
	}

	/**
	* Switches to the screen with the given id.
	* @param event id of the screen to show
	*/
	public void handleScreenEvent(byte event) {
		// Called with screenArg when a loading task finishes, and with 36 when question playback
		// fails; ids not listed here are ignored.
		switch (event) {
		case 0:
			showMainMenu();
			break;
		case 1:
			showOptionsMenu();
			break;
		case 4:
			showSettings();
			break;
		case 21:
			// Opens the owner-name form when coming from the welcome screen or settings, and the
			// tested-person form otherwise.
			showNameForm((previousScreenId == 20) || (previousScreenId == 4));
			break;
		case 24:
			showResult((byte) 24);
			break;
		case 33:
			showQuestion(false);
			break;
		case 36:
			showAnswer(false);
			break;
		case 38:
			showInfo();
			break;
		case 39:
			showResult((byte) 39);
			break;
		default:
			break;
		}
	}

	private void showWelcome() {
		// backCommand is the only command on the welcome screen; commandAction case 20 sends it to
		// the name form or the main menu.
		StartScreen hello = new StartScreen(true, Graphics.TOP | Graphics.LEFT, ImageLoader.startScreenConfig);
		hello.setCommandListener(this);
		hello.addCommand(backCommand);
		showScreen(hello, (byte) 20, (byte) 0);
	}


	private void showMainMenu() {
		ChoiceScreen screen = new ChoiceScreen("\u041c\u0435\u043d\u044e", Choice.IMPLICIT, ImageLoader.promptConfig);
		screen.setCommandListener(this);
		screen.setSelectCommand(selectCommand);
		screen.append("\u0421\u0442\u0430\u0440\u0442", null, ImageLoader.buttonConfig);
		screen.append("\u041e\u043f\u0446\u0438\u0438", null, ImageLoader.buttonConfig);
		screen.append("\u0412\u044b\u0439\u0442\u0438", null, ImageLoader.buttonConfig);

		showScreen(screen, (byte) 0, (byte) 0);
		// Restores the last choice only when it is within the three items added above.
		if (menuChoices[0] < 3) {
			screen.setSelected(menuChoices[0], true);
		}
	}

	private void showOptionsMenu() {
		ChoiceScreen screen = new ChoiceScreen("\u041e\u043f\u0446\u0438\u0438", Choice.IMPLICIT, ImageLoader.promptConfig);
		screen.setCommandListener(this);
		screen.setSelectCommand(selectCommand);
		screen.addCommand(backCommand);
		screen.append("\u0421\u043e\u0437\u0434\u0430\u0442\u0435\u043b\u044c", null, ImageLoader.buttonConfig);
		screen.append("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", null, ImageLoader.buttonConfig);

		showScreen(screen, (byte) 1, (byte) 0);
		// Restores the last selection made on this menu.
		if (menuChoices[1] < 3) {
			screen.setSelected(menuChoices[1], true);
		}
	}


	private void showInfo() {
		// Reached when recording ends, either by the stop command or when the recording screen's
		// task finishes. The recording is stopped first, and a failure sets recordingFailed, so
		// this screen's OK goes straight to the answer step.
		if (recorder != null) {

			try {
				if (soundsEnabled) {
					recorder.stopRecording();
				}
			} catch (Exception ex) {
				recordingFailed = true;
				ex.printStackTrace();
			}
		}
		// The inner replaceChar puts the owner name in place of '¶', and the outer one puts the
		// tested person's label in place of '¤'.
		String infoText = LieTracker.replaceChar(LieTracker.replaceChar("\u041d\u0430\u0436\u043c\u0438 \u041e\u043a \u0438 \u043f\u0435\u0440\u0435\u0434\u0430\u0439 \u0442\u0435\u043b\u0435\u0444\u043e\u043d \u0442\u0435\u0441\u0442\u0438\u0440\u0443\u0435\u043c\u0443\u043c\u0443", '¶', ownerName), '¤', analyses[0].label);
		currentAlert = new MeterScreen("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", infoText, false, false, ImageLoader.menuConfig);
		currentAlert.setCommandListener(this);
		currentAlert.addCommand(okCommand);
		showScreen(currentAlert, (byte) 38, (byte) 0);
	}

	private void showAskAgain() {

		showMessage("\u0421\u043d\u043e\u0432\u0430", "\u0422\u044b \u0445\u043e\u0447\u0435\u0448\u044c \u0437\u0430\u0434\u0430\u0442\u044c \u0435\u0449\u0435 \u0432\u043e\u043f\u0440\u043e\u0441??", new Command[]{
			yesCommand, noCommand
		}, (byte) 37);
	}

	private void showResult(byte screenId) {

		// Id 24 shows the session summary built by analyses[0].buildResult; id 39 records one
		// answer and shows the tracker's response.
		if (screenId == 24) {

			showMessage("\u0420\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442", analyses[0].buildResult(ownerName), new Command[]{
				menuCommand
			}, (byte) 24);

		} else if (screenId == 39) {
			System.out.println("RESULT_FOR_THIS_ANALYSE_SCREEN_ID");
			// Passing false returns the value drawn by showAskPrompt for this question instead of
			// drawing a new one.
			byte currentSelection = pickRandom(false);

			// Passes the reused pick, the current analysis name and the current time to the
			// tracker before its response is built.
			analyses[0].record(true, currentSelection, this.analysisName, System.currentTimeMillis());

			// The arguments are evaluated before the assignment, so getAnimLimit is read from the
			// previous alertScreen (the answer screen), which must therefore be non-null here.
			alertScreen = new MeterScreen("\u0420\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442", analyses[0].respond(ownerName), false, true, true, alertScreen.getAnimLimit(), alertScreen.getAnimLimit(), 0, ImageLoader.menuConfig);
			alertScreen.addCommand(okCommand);
			alertScreen.setCommandListener(this);
			showScreen(alertScreen, (byte) 39, (byte) 0);

			// Feedback runs only when sound is both enabled by the user and supported by the
			// device.
			if (soundsEnabled && soundsSupported) {
				new FeedbackRunner(this);
			}
		}
	}

	private void showQuestion(boolean autoplay) {
		// With autoplay the recorded question is played and the screen offers Stop; without it the
		// screen only offers Start, which calls back here with true.
		if (autoplay) {
			if (recorder != null) {

				try {
					if (soundsEnabled) {
						System.out.println("play question");
						recorder.playRecording();
					}
				} catch (Exception ex) {
					// If playback fails, the session skips to the answer screen, and return keeps
					// the question screen from being built over it.
					recordingFailed = true;

					ex.printStackTrace();
					handleScreenEvent((byte) 36);
					return;
				}
			}
			String alertText = LieTracker.replaceChar(LieTracker.replaceChar("\u00a4, \u043d\u0430\u0436\u043c\u0438 \u0421\u0442\u043e\u043f, \u0447\u0442\u043e\u0431\u044b \u0437\u0430\u043a\u043e\u043d\u0447\u0438\u0442\u044c \u0432\u043e\u043f\u0440\u043e\u0441.", '¶', ownerName), '¤', analyses[0].label);
			alertScreen = new MeterScreen(" \u0412\u043e\u043f\u0440\u043e\u0441", alertText, false, false, true, ImageLoader.menuConfig);
			alertScreen.addCommand(stopCommand);

		} else {
			String alertText = LieTracker.replaceChar(LieTracker.replaceChar("\u00a4, \u043d\u0430\u0436\u043c\u0438 \u0421\u0442\u0430\u0440\u0442, \u0447\u0442\u043e\u0431\u044b \u043f\u0440\u043e\u0441\u043b\u0443\u0448\u0430\u0442\u044c \u0432\u043e\u043f\u0440\u043e\u0441.", '¶', ownerName), '¤', analyses[0].label);
			alertScreen = new MeterScreen(" \u0412\u043e\u043f\u0440\u043e\u0441", alertText, false, false, false, ImageLoader.menuConfig);
			alertScreen.addCommand(startCommand);
		}
		alertScreen.setCommandListener(this);
		showScreen(alertScreen, (byte) 33, (byte) 0);
	}


	private void showAnswer(boolean autoplay) {
		// With autoplay the screen also gets this MIDlet and stopCommandAlt, the command that case
		// 36 of commandAction turns into the result screen.
		if (autoplay) {

			String alertText = LieTracker.replaceChar(LieTracker.replaceChar("\u00a4, \u043e\u0442\u0432\u0435\u0442\u044c \n \u0414\u0430/\u041d\u0435\u0442", '¶', ownerName), '¤', analyses[0].label);
			alertScreen = new MeterScreen(" \u041e\u0442\u0432\u0435\u0442", alertText, false, true, true, 6000L, this, stopCommandAlt, ImageLoader.bottomBarSelConfig);
			alertScreen.addCommand(stopCommandAlt);
			alertScreen.setCommandListener(this);
			// Here the feedback depends on vibrateEnabled, unlike the result screen, which checks
			// the sound flags.
			if (vibrateEnabled) {
				new FeedbackRunner(this);
			}
		} else {
			String alertText = LieTracker.replaceChar(LieTracker.replaceChar("\u00a4, \u043d\u0430\u0436\u043c\u0438 \u0421\u0442\u0430\u0440\u0442 \u0438 \u0433\u0440\u043e\u043c\u043a\u043e \u043e\u0442\u0432\u0435\u0442\u044c \u0432 \u043c\u0438\u043a\u043e\u0444\u043e\u043d. \n \u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430 \u043e\u0442\u0432\u0435\u0442\u044c \u0441  \n \u0414\u0430/\u041d\u0435\u0442", '¶', ownerName), '¤', analyses[0].label);
			alertScreen = new MeterScreen(" \u041e\u0442\u0432\u0435\u0442", alertText, false, false, false, ImageLoader.bottomBarSelConfig);
			alertScreen.addCommand(startCommand);
			alertScreen.setCommandListener(this);
		}
		// Argument 39 is the screen that onItemChanged opens if this screen is current when
		// loadingTask reports done.
		showScreen(alertScreen, (byte) 36, (byte) 39);
	}

	private void showHelp() {
		MeterScreen creditsScreen = new MeterScreen("\u0421\u043e\u0437\u0434\u0430\u0442\u0435\u043b\u044c", "\n\n Example Studio\n ", false, false, ImageLoader.menuConfig);
		creditsScreen.setCommandListener(this);
		creditsScreen.addCommand(backCommand);
		showScreen(creditsScreen, (byte) 23, (byte) 0);
	}

	private void showInstructions() {

		try {
			// The property is read only for logging; a missing property makes compareTo throw, and
			// the catch below absorbs it.
			boolean supportsRecording = "true".compareTo(System.getProperty("supports.recording")) == 0;
			System.out.println("supports.recording:" + supportsRecording);
		} catch (Exception ex) {
			ex.printStackTrace();

		}
		// Shown as screen 2: back returns to the main menu, and OK opens the tested-person name
		// form.
		showMessage("\u0438\u043d\u0441\u0442\u0440\u0443\u043a\u0446\u0438\u044f", "\n\u0414\u0435\u0442\u0435\u043a\u0442\u043e\u0440 \u041b\u0436\u0438 \u0418\u043d\u0441\u0442\u0440\u0443\u043a\u0446\u0438\u044f: \n\n \u0423\u0437\u043d\u0430\u0439 \u043f\u0440\u0430\u0432\u0434\u0443. \u041d\u0435 \u0434\u0430\u0432\u0430\u0439 \u0441\u0435\u0431\u044f \u0431\u043e\u043b\u044c\u0448\u0435 \u043e\u0431\u043c\u0430\u043d\u044b\u0432\u0430\u0442\u044c. \u041f\u0443\u0441\u0442\u044c \u043f\u043e\u0434\u043e\u0437\u0440\u0435\u0432\u0430\u0435\u043c\u044b\u0439 \u0432\u043e \u0432\u0440\u0430\u043d\u044c\u0435 \u0441\u043a\u0430\u0436\u0435\u0442 \u0441\u0432\u043e\u0439 \u043e\u0442\u0432\u0435\u0442 \u043d\u0430 \u0442\u0432\u043e\u0439 \u0432\u043e\u043f\u0440\u043e\u0441 \u0432 \u043c\u0438\u043a\u0440\u043e\u0444\u043e\u043d \u0442\u0432\u043e\u0435\u0433\u043e \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430 \u0438 \u0441\u043f\u0435\u0446\u0438\u0430\u043b\u044c\u043d\u043e \u0440\u0430\u0437\u0440\u0430\u0431\u043e\u0442\u0430\u043d\u043d\u044b\u0439 \u0434\u0435\u0442\u0435\u043a\u0442\u043e\u0440", new Command[]{
			backCommand, okCommand
		}, (byte) 2);
	}

	/**
	 * destinationId becomes the screenId, so it decides which case of commandAction handles the
	 * attached commands.
	 */
	private void showMessage(String title, String message, Command[] commands, byte destinationId) {
		currentAlert = null;
		currentAlert = new MeterScreen(title, message, false, false, ImageLoader.menuConfig);
		currentAlert.setCommandListener(this);
		for (byte i = 0; i < commands.length; i++) {
			currentAlert.addCommand(commands[i]);
		}
		showScreen(currentAlert, destinationId, (byte) 0);
	}


	private void showSettings() {
		settingsMenu = new ChoiceScreen("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", Choice.IMPLICIT, ImageLoader.promptConfig);
		settingsMenu.setCommandListener(this);
		// The sound item appears when sound is supported or the device reports recording support;
		// each label names the action that pressing it will take.
		if (soundsSupported || "true".compareTo(System.getProperty("supports.recording")) == 0) {
			if (!soundsEnabled) {
				settingsMenu.append("\u0417\u0432\u0443\u043a \u0432\u043a\u043b.", null, ImageLoader.buttonConfig);
			} else {
				settingsMenu.append("\u0417\u0432\u0443\u043a \u0432\u044b\u043a\u043b.", null, ImageLoader.buttonConfig);
			}
		}
		if (vibrateSupported) {
			if (!vibrateEnabled) {
				settingsMenu.append("\u0412\u043a\u043b. \u0432\u0438\u0431\u0440\u0430\u0446\u0438\u044e", null, ImageLoader.buttonConfig);
			} else {

				settingsMenu.append("\u0412\u044b\u043a\u043b. \u0432\u0438\u0431\u0440\u0430\u0446\u0438\u044e", null, ImageLoader.buttonConfig);
			}
		}
		settingsMenu.append("\u0418\u043c\u044f \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044f", null, ImageLoader.buttonConfig);

		settingsMenu.setSelectCommand(okCommand);
		settingsMenu.addCommand(backCommand);
		showScreen(settingsMenu, (byte) 4, (byte) 0);
		int unslected = 2; //number of hidden settings items
		if (soundsSupported || "true".compareTo(System.getProperty("supports.recording")) == 0) {
			unslected--;
		}
		if (vibrateSupported) {
			unslected--;
		}
		// Example: if vibrate is unsupported, unslected is 1 and the menu holds sound and name, so
		// a stored choice is restored only when it is below 2.
		if (menuChoices[4] < 3 - unslected) {
			settingsMenu.setSelected(menuChoices[4], true);
		}
	}

	private void showNameForm(boolean ownName) {
		// Passed to TextInput as its constraints; 20 is the maximum size given to it.
		int constraints = TextField.INITIAL_CAPS_WORD;
		EditorHook nameForm = new EditorHook("\u0412\u0432\u0435\u0434\u0435\u043d\u0438\u0435", ImageLoader.pairConfig);
		nameForm.setCommandListener(this);
		nameForm.setListener(this);

		// A form that opens with text gets delete and OK and sets nameEntered to true; an empty
		// form gets back, or exit on a first run.
		if (ownName) {
			if (ownerName.equals("")) {
				if (!firstRun) {
					nameForm.addCommand(backCommand);
					nameEntered = false;
				} else {
					nameForm.addCommand(exitCommand);
					nameEntered = false;
				}
			} else {
				nameForm.addCommand(deleteCommand);
				nameForm.addCommand(okCommand);
				nameEntered = true;
			}
		} else {
			// The tested-person form is prefilled only after a sample with a non-empty label
			// exists.
			if (hasSample != 0 && !analyses[0].label.equals("")) {
				nameForm.addCommand(okCommand);
				nameForm.addCommand(deleteCommand);
				nameEntered = true;
			} else {
				nameForm.addCommand(backCommand);
				nameEntered = false;
			}
		}
		if (ownName) {
			nameForm.setLabel("\u0422\u0432\u043e\u0435 \u0438\u043c\u044f:", ImageLoader.selectedMenuFontConfig);
			nameForm.addItem(new TextInput(null, ownerName, 20, constraints, ImageLoader.selectorConfig));
		} else {
			nameForm.setLabel("\u0412\u0432\u0435\u0434\u0438 \u0438\u043c\u044f \u0442\u0435\u0441\u0442\u0438\u0440\u0443\u0435\u043c\u043e\u0433\u043e \u043d\u0430 \u0434\u0435\u0442\u0435\u043a\u0442\u043e\u0440\u0435 \u043b\u0436\u0438:", ImageLoader.selectedMenuFontConfig);
			if (hasSample == 0) {
				nameForm.addItem(new TextInput(null, "", 20, constraints, ImageLoader.selectorConfig));
			} else {
				nameForm.addItem(new TextInput(null, analyses[0].label, 20, constraints, ImageLoader.selectorConfig));
			}
		}

		showScreen(nameForm, (byte) 21, (byte) 0);
	}


	/**
	 * With force, draws a new value seeded from the clock; rng.nextInt() % 4 lies in -3..3 and abs
	 * maps it to 0..3. Example: -7 % 4 is -3, which gives 3. Without force, the last value is
	 * returned.
	 */
	public static byte pickRandom(boolean force) {
		if (force) {
			Random rng = new Random(System.currentTimeMillis());
			randomPick = (byte) Math.abs(rng.nextInt() % 4);
		}
		return randomPick;
	}



	/**
	 * Screen 34 keeps screenId as its argument; when its loading task is done, onItemChanged opens
	 * that screen, for example 24 after the answer No on the ask-again screen.
	 */
	private void showLoading(byte screenId) {
		EditorHook loadingForm = new EditorHook("\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430", ImageLoader.fieldConfig);
		loadingTask = new LoadingTask(null);
		loadingForm.addItem(loadingTask);
		loadingForm.setListener(this);
		loadingForm.setCommandListener(this);

		loadingForm.setLabel("\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430...", ImageLoader.fontConfig);
		loadingForm.setListener(this);
		loadingTask.setListener(this);

		showScreen(loadingForm, (byte) 34, screenId);
	}
	/**
	 * Shared by the recording, question, answer and result screens; showResult reads the old value
	 * before replacing it.
	 */
	private MeterScreen alertScreen;

		/**
		 * Screen 35 with argument 38: the appended loading task moves to the info screen when
		 * done, and Stop leads there too.
		 */
		private void showRecordingPrompt() {
		alertScreen = new MeterScreen(" \u0412\u043e\u043f\u0440\u043e\u0441", "", false, false, true, ImageLoader.bottomBarSelConfig);
		alertScreen.setCommandListener(this);
		alertScreen.addCommand(stopCommand);

		loadingTask = new LoadingTask(null, ImageLoader.config7000);
		alertScreen.menu.append(loadingTask);
		loadingTask.setListener(this);

		showScreen(alertScreen, (byte) 35, (byte) 38);
	}

	private void showAskPrompt() {
		// A new pick is drawn for each question; showResult later reuses it.
		pickRandom(true);
		currentAlert = null;

		String askTitle = "\u0412\u043e\u043f\u0440\u043e\u0441";
		String helpText = LieTracker.replaceChar(LieTracker.replaceChar("\u00b6, \u043d\u0430\u0436\u043c\u0438 \u0421\u0442\u0430\u0440\u0442 \u0438 \u0437\u0430\u0434\u0430\u0439 \u0441\u0432\u043e\u0439 \u0432\u043e\u043f\u0440\u043e\u0441 \u0432 \u043c\u0438\u043a\u0440\u043e\u0444\u043e\u043d.", '¶', ownerName), '¤', analyses[0].label);
		currentAlert = new MeterScreen(askTitle, helpText, false, false, ImageLoader.bottomBarSelConfig);
		currentAlert.setCommandListener(this);
		currentAlert.addCommand(startCommand);
		showScreen(currentAlert, (byte) 32, (byte) 0);
	}


	/**
	* Handles the commands of all screens, depending on the current screen id.
	* @param command
	* @param displayable
	*/
	public void commandAction(Command command, Displayable displayable) {

		// Stays 0 for screens that are not choice lists, so the index switches below matter only
		// for menus.
		int index = 0;
		if (displayable instanceof ChoiceScreen) {
			index = ((ChoiceScreen) displayable).getSelectedIndex();

			if (screenId < menuChoices.length) {
				menuChoices[screenId] = (byte) index;
			}
		}

		switch (screenId) {

		//Main menu
		case 0:
			// The main menu acts on the selected index alone, whichever command fired.
			switch (index) {
			case 0:
				showInstructions();
				break;
			case 1:
				showOptionsMenu();
				break;
			case 2:
				saveAndExit();
				break;
			}

			break;
		//Options menu
		case 1:

			if (command == backCommand) {
				showMainMenu();
			} else if (command == selectCommand) {
				switch (index) {
				case 0://credits
					showHelp();
					break;
				case 1://settings
					showSettings();
					break;
				}

			}
			break;

		//Instructions screen
		case 2:
			if (command == backCommand) {
				showMainMenu();
			} else if (command == okCommand) {
				showNameForm(false);
			}
			break;

		//Settings
		case 4:
			if (command == backCommand || command == backCommandAlt) {
				showOptionsMenu();
			} else {
				// unslected counts hidden items, so index + unslected maps onto 0 sound, 1
				// vibrate, 2 name. Example: with sound hidden and vibrate shown, index 0 gives 1,
				// which toggles vibrate. With vibrate hidden, index 0 gives 1, which toggles sound
				// through the else branch, and index 1 gives 2, the name form.
				int unslected = 2;
				if (soundsSupported || "true".compareTo(System.getProperty("supports.recording")) == 0) {
					unslected--;
				}
				if (vibrateSupported) {
					unslected--;
				}
				// The settings list uses okCommand as its select command, so a selection arrives
				// here as okCommand.
				if (command == okCommand || command == okCommandAlt) {
					switch (index + unslected) {
					case 0:
						soundsEnabled = !soundsEnabled;
						System.out.println("sound changed to :" + soundsEnabled);
						showSettings();
						break;
					case 1:

						if (vibrateSupported) {
							vibrateEnabled = !vibrateEnabled;
							System.out.println("vribrate changed to :" + vibrateEnabled);
						} else {
							soundsEnabled = !soundsEnabled;
							System.out.println("sound changed to :" + soundsEnabled);
						}
						showSettings();
						break;
					case 2:
						System.out.println("AAAAAA");
						showNameForm(true);
						break;
					}
				}

			}
			break;
		//Welcome screen
		case 20:
			if (command == backCommand) {
				// On a first run the welcome screen leads to the owner-name form instead of the
				// menu.
				if (firstRun) {
					showNameForm(true);
				} else {
					showMainMenu();
				}
			}
			break;

		//Name input screen
		case 21:
			if (command == okCommand) {
				((EditorHook) displayable).keyPressed(Canvas.KEY_POUND); //'#' key commits the pending input
				// The screen the form came from decides where the text goes: from welcome or
				// settings it becomes the owner name; otherwise it starts a new tracker and the
				// question flow.
				if (previousScreenId == 20) {
					ownerName = ((TextInput) ((EditorHook) displayable).getMenuItem()).getText().trim();
					showMainMenu();
				} else if (previousScreenId == 4) {
					ownerName = ((TextInput) ((EditorHook) displayable).getMenuItem()).getText().trim();
					showSettings();
				} else {
					setSample(((TextInput) ((EditorHook) displayable).getMenuItem()).getText().trim());
					analysisName = "";
					showAskPrompt();
				}
			} else if (command == deleteCommand) {
				TextInput item = (TextInput) ((EditorHook) displayable).getMenuItem();
				// Deletes the character before the caret and does nothing at position 0;
				// notifyStateChanged lets onItemChanged update the commands.
				if (item.getCaretPosition() > 0) {
					item.deleteRange(item.getCaretPosition() - 1, 1);
					item.notifyStateChanged();
				}
			} else if (command == backCommand) {
				if (previousScreenId == 4) {
					showOptionsMenu();
				} else {
					showInstructions();
				}
			} else if (command == exitCommand) {
				saveAndExit();
			}
			break;

		//Credits screen
		case 23:
			if (command == backCommand) {
				showOptionsMenu();
			}
			break;

		//Result list
		case 24:
			if (command == menuCommand) {
				showMainMenu();
			} else if (command == repeatCommand) {
				showAskPrompt();
			}
			break;

		//Debug screen
		case 26:
			System.out.println("dg");
			if (command == okCommandDebug) {
				System.out.println("de");
				showMainMenu();
			}
			break;

		//Ask prompt
		case 32:

			if (command == startCommand) {
				System.out.println("support recording : " + System.getProperty("supports.recording"));
				// Recording starts only when the property is exactly "true" and sound is enabled,
				// and each question gets a new recorder.
				if ("true".equals(System.getProperty("supports.recording"))) {
					if (soundsEnabled) {
						try {
							recorder = null;
							recorder = new AudioRecorder(this, stopCommand);
							recorder.startRecording();
							recordingFailed = false;
						} catch (Exception ex) {
							recordingFailed = true;
							ex.printStackTrace();
						}
					}
				} else {
					recordingFailed = true;
				}
				// The recording screen is shown even when recording failed, so the flow goes on to
				// the info and answer steps.
				showRecordingPrompt();
			}
			break;

		//Question playback
		case 33:
			if (command == stopCommand) {
				// Playback is stopped under the same condition that let it start.
				if (!recordingFailed && soundsEnabled) {
					recorder.stopPlayback();
				}
				showAnswer(false);
			} else if (command == startCommand) {
				showQuestion(true);
			}
			break;

		//Recording the question
		case 35:
			if (command == stopCommand) {
				showInfo();
			}
			break;

		//Answer screen
		case 36:
			if (command == stopCommandAlt) {
				showResult((byte) 39);
			} else if (command == startCommand) {
				showAnswer(true);
			}
			break;

		//Ask-again screen
		case 37:
			if (command == noCommand) {
				showLoading((byte) 24);
			} else if (command == yesCommand) {
				showAskPrompt();
			}
			break;

		//Info screen
		case 38:
			if (command == okCommand) {
				// The question is played back only when recording succeeded and sound is on;
				// otherwise the flow goes straight to the answer screen.
				if (!recordingFailed && soundsEnabled) {
					showQuestion(false);
				} else {
					showAnswer(false);
				}
			}
			break;

		//Result for this analysis
		case 39:
			if (command == okCommand) {
				showAskAgain();
			}
			break;

		default:
			break;



		}
	}

	/**
	* Loads options from the Record Management System, creating the record on the first run, and creates the commands.
	*/
	private void loadState() {
		RecordStore rs = null;
		try {
			// Opening without create tells a first run apart, because a missing store throws
			// RecordStoreNotFoundException.
			rs = RecordStore.openRecordStore("liedetector", false);
			firstRun = false;
		} catch (RecordStoreNotFoundException ex) {
			firstRun = true;
		} catch (Exception ex) {
		}
		try {
			if (!firstRun) {
				RecordEnumeration re = rs.enumerateRecords(null, null, false);
				deserializeState(re.nextRecord());
			} else {
				// On a first run the store is created with a single record holding the current
				// defaults, which saveAndExit later overwrites.
				rs = RecordStore.openRecordStore("liedetector", true);
				byte[] data = serializeState();
				rs.addRecord(data, 0, data.length);
			}
		} catch (Exception ex) {
		} finally {
			try {
				rs.closeRecordStore();
			} catch (RecordStoreNotOpenException ex) {
				ex.printStackTrace();
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}
		}
		String locale = "ru_DE";
		// Commands are created only after the state is loaded and must exist before any screen
		// adds them.
		createCommands("/" + locale + ".loc");
	}

	/**
	* Serializes the options for the Record Management System.
	* @return
	* @throws java.io.IOException
	*/
	private byte[] serializeState()
		throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		// The layout is a UTF name followed by the sound and vibrate booleans; deserializeState
		// must read the fields in this same order.
		dos.writeUTF(ownerName);
		System.out.println("ss:" + soundsEnabled);
		dos.writeBoolean(soundsEnabled);
		dos.writeBoolean(vibrateEnabled);
		// The bytes are taken before close; DataOutputStream writes straight into the array
		// stream, so nothing is lost by closing afterwards.
		byte[] record = bos.toByteArray();
		dos.close();

		return record;
	}

	/**
	*
	* @param record
	* @throws java.io.IOException
	*/
	private void deserializeState(byte[] record)
		throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(record);
		DataInputStream dis = new DataInputStream(bis);
		// A short or malformed record makes a read throw; loadState ignores that, and fields not
		// yet read keep their current values.
		ownerName = dis.readUTF();
		soundsEnabled = dis.readBoolean();
		vibrateEnabled = dis.readBoolean();
		dis.close();
		System.out.println("ls:" + soundsEnabled);

	}

	/**
	* On the name input screen, toggles the commands depending on whether a name is entered.
	* On the loading and recording screens, moves on to the screen argument once the loading task is done.
	* @param item
	*/
	public void onItemChanged(Item item) {
		System.out.println("Item state changed for: " + item.toString() + " current state: " + screenId);

		if (screenId == 21) {
			EditorHook nameForm = (EditorHook) display.getCurrent();
			TextInput nameItem = (TextInput) item;

			// All four commands are removed before the right ones are added, so no command appears
			// twice whatever the form showed before.
			if (nameEntered && (nameItem == null || nameItem.getText().equals(""))) { //Input is empty, remove save & delete commands
				nameEntered = false;
				nameForm.removeCommand(deleteCommand);
				nameForm.removeCommand(backCommand);
				nameForm.removeCommand(okCommand);
				nameForm.removeCommand(exitCommand);

				// Outside the welcome flow an emptied field offers back; on a form opened from the
				// welcome screen it offers exit.
				if (previousScreenId != 20) {
					nameForm.addCommand(backCommand);
				}
				else {
					nameForm.addCommand(exitCommand);
				}
			} else if (!nameEntered && nameItem != null && !nameItem.getText().equals("")) { //Contains data, add save & delete commands
				nameEntered = true;
				nameForm.removeCommand(deleteCommand);
				nameForm.removeCommand(backCommand);
				nameForm.removeCommand(okCommand);
				nameForm.removeCommand(exitCommand);

				nameForm.addCommand(deleteCommand);
				nameForm.addCommand(okCommand);
			}
		} else if ((screenId == 35) || (screenId == 36) || (screenId == 34)) {

			try {
				if ((loadingTask != null) && loadingTask.isDone() == true) {
					handleScreenEvent(screenArg);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	* Creates the commands with their labels.
	* @param uiLocalizationFileLocation
	*/
	private void createCommands(String uiLocalizationFileLocation) {
		// commandAction compares commands by identity, so commands with the same label, such as
		// backCommand and backCommandAlt, are still told apart.
		backCommand = new Command("\u041d\u0430\u0437\u0430\u0434", Command.OK, (byte) 10);
		backCommandAlt = new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, (byte) 10);
		okCommand = new Command("\u041e\u043a", Command.BACK, (byte) 10);
		okCommandAlt = new Command("\u041e\u043a", Command.OK, (byte) 10);
		okCommandDebug = new Command("\u041e\u043a", Command.BACK, (byte) 10);
		selectCommand = new Command("\u0412\u044b\u0431\u0440\u0430\u0442\u044c", Command.BACK, (byte) 10);
		deleteCommand = new Command("\u0423\u0434\u0430\u043b\u0438\u0442\u044c", Command.OK, (byte) 10);
		onCommand = new Command("\u0412\u043a\u043b.", Command.OK, (byte) 10);
		offCommand = new Command("\u0412\u044b\u043a\u043b.", Command.OK, (byte) 10);
		menuCommand = new Command("\u041c\u0435\u043d\u044e", Command.OK, (byte) 10);
		repeatCommand = new Command("\u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u044c", Command.BACK, (byte) 10);
		exitCommand = new Command("\u0412\u044b\u0439\u0442\u0438", Command.OK, (byte) 10);
		stopCommand = new Command("\u0421\u0442\u043e\u043f", Command.BACK, (byte) 10);
		stopCommandAlt = new Command("\u0421\u0442\u043e\u043f", Command.BACK, (byte) 10);
		startCommand = new Command("\u0421\u0442\u0430\u0440\u0442", Command.BACK, (byte) 10);
		yesCommand = new Command("\u0414\u0430", Command.BACK, (byte) 10);
		noCommand = new Command("\u041d\u0435\u0442", Command.BACK, (byte) 10);
	}

	/**
	*
	* @param path
	* @return
	* @throws java.io.IOException
	*/
	public static Image loadImage(String path)
		throws IOException {
		// A cache hit returns the same Image object; only paths longer than one character are
		// stored.
		Image image = (Image) imageCache.get(path);
		if (image == null) {
			image = Image.createImage(path);
			if (path.length() > 1) {
				imageCache.put(path, image);
			}
		}
		return image;
	}


	/**
	* Plays an AMR sound resource; progress is noted in the trace.
	* @param fileName
	*/
	public void playSound(String fileName) {


		try {

			// A player that is still active is stopped and closed before a new one is created.
			if (player != null) {
				stopSound();
			}
			trace = trace + " 0";
			InputStream inputStream = getClass().getResourceAsStream(fileName);
			
			trace = trace + "1";
			try {
				// The stream is closed only when creating the player fails; after that the
				// following calls still use the player field, and any exception ends in the outer
				// catch.
				player = Manager.createPlayer(inputStream, "audio/amr");
				trace = trace + "2";
			} catch (IOException ex) {
				trace = trace + "e1";
				inputStream.close();
			} catch (MediaException ex) {
				trace = trace + "e2";
				inputStream.close();
			}
			try {
				trace = trace + "3";
				int screen = screenId;
				// On the result screen the sound loops 3 times; elsewhere a loop count of -1
				// repeats it until it is stopped.
				if (screen == 39) {
					player.setLoopCount(3);
				} else {
					player.setLoopCount(-1);
				}
				trace = trace + "4";
				// The player is realized, then prefetched, then started, following the Player
				// state order.
				player.realize();
				trace = trace + "5";
				player.prefetch();
				trace = trace + "6";
				player.start();
			} catch (MediaException ex) {
				trace = trace + "e3";
			}
			trace = trace + "7";
		} catch (Exception ex0) {
			trace = trace + "e4" + ex0.getClass().getName();
		}

	}

	/**
	*
	*/
	public void stopSound() {
		trace = trace + "8";
		try {
			
		if(player != null){
				try{
				trace = trace + "9";
				// deallocate and close run only on a player that is not already closed, so a
				// second stopSound call makes no player calls.
				if(player.getState() != Player.CLOSED){
					trace = trace + "10";
					this.player.deallocate();
					trace = trace + "11";
					this.player.close();
				}
			}catch(IllegalStateException ex000){
				System.out.println("player state exception");
				trace = trace + "e5";
			}
		}
		trace = trace + "12";
		} catch (Exception ex) {
			trace = trace + "e6" + ex.getClass().getName();
		}
		
	}


	private void setSample(String str) {
		// Marks that a tested person exists and replaces the tracker, discarding everything
		// recorded for the previous person.
		hasSample = 1;
		analyses[0] = new LieTracker(str);
	}



}
