/*
 * Handles a tap on a form's command button: looks up the command at its index when tapped and
 * passes it, with the registry's current screen, to the form's command listener.
 */
package unnamed;

import android.view.View;

class CommandClickListener implements View.OnClickListener {
	final int index;
	final Form displayable;

	CommandClickListener(Form displayable, int index) {
		this.displayable = displayable;
		this.index = index;
	}
	@Override
	public void onClick(View v) {
		Displayable current = DisplayRegistry.getDisplay(null).getCurrent();
		if (displayable.getCommandListener() != null) {
			displayable.getCommandListener().commandAction(
					(Command) displayable.commands.get(index), current);
		} else {
			System.out.println("Not Handled");
		}
	}
}
