import javax.microedition.lcdui.Command;

public interface CommandHandler {
	/**
	 * Receives the command c fired on item t.
	 */
	void handleCommand(Command c, Item t);
}
