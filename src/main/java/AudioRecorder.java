/*
 * Records audio from the device's capture source into an in-memory buffer and plays it back. The
 * constructor creates and realizes a capture player and obtains its record control. startRecording
 * points that control at a fresh buffer and starts capture, and stopRecording commits and closes
 * the player. playRecording hands a copy of the bytes, with the captured content type, to a
 * PlayerThread along with the listener and command given at construction. Because stopRecording
 * closes the player, each instance records once.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;

public class AudioRecorder implements PlayerListener {
	  
	  public ByteArrayOutputStream recordBuffer = null;
	  public byte[] recordedData = null;
	  public String captureLocator = "capture://audio";
	  public Player player = null;
	  public RecordControl recordControl = null;
	  public PlayerThread playback;
	  public String contentType="";
	  private CommandListener listener;
	  private Command command;	  
	  public AudioRecorder(CommandListener listener, Command command) throws Exception {	    
	    this.listener = listener;
	    this.command = command;	    
	    try {	     
	      // A failure here is passed on to the caller with its cause.
	      player = Manager.createPlayer(captureLocator);
	      player.addPlayerListener(this);
	      player.realize();
	      // getControl returns null when the player offers no RecordControl, which startRecording
	      // checks before use.
	      recordControl = (RecordControl) player.getControl("RecordControl");
	    } catch (Exception e) {
	      System.out.println(e.toString());	      
	      throw e;
	    }   
	  } 
	  
	  public void startRecording() throws Exception {
              System.out.println("startrecCommand");
		// A new buffer for each recording keeps playback limited to the latest take.
		recordBuffer = null;
		recordBuffer=new ByteArrayOutputStream();
		if (recordControl==null)
			throw new Exception("rc==null");
		recordControl.setRecordStream(recordBuffer);
		recordControl.startRecord();
		player.start();
		// Saved so playback can create a player for the same format.
		contentType=recordControl.getContentType();
	    
	  }

	  public void stopRecording() throws Exception {
              System.out.println("StoprecCommand");
		  // Commit finishes writing the recording into recordBuffer, so it comes before close.
		  recordControl.commit();
	    player.close();
	    System.out.println("Recorder to byteArray stopped:");
	  }

	  public void playRecording() throws Exception {
	    // No recording has been started, so there is nothing to play.
	    if (recordBuffer==null) return;
		System.out.println("size"+recordBuffer.size());
		  System.out.println("play from ByteArrayInputStream");	    
	    recordedData=recordBuffer.toByteArray();
	    playback = new PlayerThread(
	      new ByteArrayInputStream(recordedData),contentType, listener, command);

	    playback.start();
	    if (playback.errorMessage != null)
	      throw new Exception(playback.errorMessage);
	    System.out.println("Playing ");	    
	  }

	  public void playerUpdate(Player player, String event, Object eventData) {
	    System.out.println("playerUpdate event=" + event);
	  }
	  /**
	   * Valid only after playRecording has created playback.
	   */
	  public void stopPlayback() {
	    playback.closePlayer();	    
	  }

	}
