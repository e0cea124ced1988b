/*
 * Creates and starts a media Player on its own thread. The source is an input stream with a MIME
 * type or, when locator is set, that locator. The thread listens to its own player: STARTED
 * records a time and increments a counter shared by all instances. END_OF_MEDIA, when that counter
 * is 0, records the end time, waits 800 ms, fires the given command at the listener and closes the
 * player. Failures while creating or starting are caught, printed and kept in errorMessage.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class PlayerThread extends Thread implements PlayerListener {
   public InputStream stream = null;
   public String mimeType = null;
   public Player player = null;
   public long startTime = 0L;
   public long startedTime = 0L;
   public long endTime = 0L;
   public String locator = null;
   public String errorMessage = null;
   /**
    * Shared by all instances. Each constructor resets it to -1, so the first STARTED event
    * afterwards brings it to 0.
    */
   public static byte startedCount = -1;
   private CommandListener listener;
   private Command command;

   public PlayerThread(InputStream stream, String mimeType, CommandListener listener, Command command) {
      this.stream = stream;
      this.mimeType = mimeType;
      this.listener = listener;
      this.command = command;
      startedCount = -1;
   }

   public void run() {
      try {
         // Times are kept in whole seconds.
         this.startTime = System.currentTimeMillis() / 1000L;
         // locator is a public field, so it must be set before start for the stream to be ignored.
         if (this.locator == null) {
            this.player = Manager.createPlayer(this.stream, this.mimeType);
         } else {
            this.player = Manager.createPlayer(this.locator);
         }

         this.player.addPlayerListener(this);
         this.player.realize();
         this.player.setLoopCount(1);
         this.player.start();
      } catch (Exception e) {
         System.out.println(e.toString());
         // On failure player may be null or only partly set up; closePlayer checks for null.
         this.errorMessage = e.getMessage();
         return;
      }

   }

   public void playerUpdate(Player player, String event, Object eventData) {
      if (event.compareTo(STARTED) == 0) {
         this.startedTime = System.currentTimeMillis() / 1000L;
         System.out.println("player creation Time=" + (this.startedTime - this.startTime));
         ++startedCount;
      }

      if (event.compareTo(END_OF_MEDIA) == 0) {
         System.out.println("player thread end");
         if (startedCount == 0) {
            this.endTime = System.currentTimeMillis() / 1000L;
            if (this.listener != null && this.command != null) {
               try {
                  // The wait and the callback run on the thread that delivers player events.
                  Thread.sleep(800L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }

               this.listener.commandAction(this.command, null);
            }

            System.out.println("playTime=" + (this.endTime - this.startTime));
            player.close();
         }
      }

   }

   /**
    * Does nothing when no player was created. A player that is already closed is left alone, and
    * an IllegalStateException is only printed.
    */
   public void closePlayer() {
      if (this.player != null) {
         try {
            int state = this.player.getState();
            if (state != Player.CLOSED) {
               this.player.close();
            }
         } catch (IllegalStateException e) {
            System.out.println("player thread state exception");
         }
      }

   }
}
