package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Maintains the state of the Display.
 */
public class DisplayRegistry {
	private static Display current;

	public static Display getDisplay(MIDlet midlet) {
		return current;
	}

	public static void setDisplay(Display display) {
		current = display;
	}
}
