// Stand-in for the phone's media device (JSR-135): the RecordControl interface of the
// capture player. No registry serves JSR-135 here, so this declares only the members that
// AudioRecorder calls. The capture player made by Manager.createPlayer("capture://audio") is
// a StandInPlayer that is its own RecordControl.
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {

	/** Sets where commit() writes the recording. */
	void setRecordStream(OutputStream stream);

	/** Starts recording; the microphone only takes in sound while the player is STARTED. */
	void startRecord();

	/** Stops recording and writes what was recorded to the record stream. */
	void commit() throws IOException;

	/** The content type of the data that commit() writes. */
	String getContentType();
}
