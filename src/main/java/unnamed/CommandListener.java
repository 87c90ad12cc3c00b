/*
 * Receives each invoked command with the screen that was current.
 */
package unnamed;

public interface CommandListener {
	public void commandAction(Command c, Displayable d);
}
