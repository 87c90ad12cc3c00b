/*
 * On each click at most one command moves: a BACK label is tried first, then CANCEL only if no
 * BACK exists or it is already last, then EXIT under the same condition. Labels are matched
 * case-insensitively and exactly, and when several commands share a label the last one in the list
 * is the one moved.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import java.util.Iterator;

// Moves a Back, Cancel or Exit command to the end of the command list.
class CommandReorderListener implements OnClickListener {
	final Displayable displayable;

	CommandReorderListener(Displayable displayable) {
		this.displayable = displayable;
	}
	@Override
	public void onClick(View v) {
		boolean backFound = false;
		Command backCommand = null;
		for (Iterator iter = displayable.commands.iterator(); iter.hasNext();) {
			Command element = (Command) iter.next();
			// A command with a null label throws here.
			if (element.getLabel().toUpperCase().equals("BACK")) {
				backFound = true;
				backCommand = element;
			}
		}
		// For [Back, OK] this moves Back, giving [OK, Back]; a second click finds Back last and
		// goes on to CANCEL.
		if (backFound == true
				&& displayable.commands.indexOf(backCommand) != displayable.commands
						.size() - 1) {
			displayable.commands.remove(backCommand);
			displayable.commands.add(backCommand);
		} else {
			boolean cancelFound = false;
			Command cancelCommand = null;
			for (Iterator iter = displayable.commands.iterator(); iter
					.hasNext();) {
				Command element = (Command) iter.next();
				if (element.getLabel().toUpperCase().equals("CANCEL")) {
					cancelFound = true;
					cancelCommand = element;
				}
			}
			if (cancelFound == true
					&& displayable.commands.indexOf(cancelCommand) != displayable.commands
							.size() - 1) {
				displayable.commands.remove(cancelCommand);
				displayable.commands.add(cancelCommand);
			} else {
				boolean exitFound = false;
				Command exitCommand = null;
				for (Iterator iter = displayable.commands.iterator(); iter
						.hasNext();) {
					Command element = (Command) iter.next();
					if (element.getLabel().toUpperCase().equals("EXIT")) {
						exitFound = true;
						exitCommand = element;
					}
				}
				if (exitFound == true) {
					if (displayable.commands.indexOf(exitCommand) != displayable.commands
							.size() - 1) {
						displayable.commands.remove(exitCommand);
						displayable.commands.add(exitCommand);
					}
				}
			}
		}
	}
}
