import javax.microedition.lcdui.Command;

public interface CommandHandler {
	/**
	 * Receives the command fired on the item.
	 */
	void handleCommand(Command command, Item item);
}
