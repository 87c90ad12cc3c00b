/*
 * Base screen that is itself a LinearLayout and keeps the command list and its buttons in public
 * lists, which command listeners and subclasses read and change directly.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

public abstract class Displayable extends LinearLayout {
	public ArrayList commands, commandButtons;
	public CommandListener commandListener;
	Ticker ticker;

	public Displayable() {
		super(ContextHolder.getContext());
		commands = new ArrayList();
		commandButtons = new ArrayList();
	}
	public View getView() {
		return this;
	}
	public void attachCommandListeners() {
		for (int i = 0; i < commandButtons.size(); i++) {
			Button b = (Button) commandButtons.get(i);
			// Only buttons whose id equals their list position get the reorder listener, replacing
			// any click listener they had.
			if (b.getId() == i) {
				b.setOnClickListener(new CommandReorderListener(this));
			}
		}
	}

	public CommandListener getCommandListener() {
		return commandListener;
	}
	public void addCommand(Command cmd) {
		if (cmd != null) {
			commands.add(commands.size(), cmd);
			invalidateLayout();
		}
	}
	// a screen that builds its view from the commands (Form) builds it again
	public void invalidateLayout() {
	}
	public void setCommandListener(CommandListener commandListener) {
		// A null listener is ignored, so a listener once set can't be cleared.
		if (commandListener != null) {
			this.commandListener = commandListener;
		}
	}
}
