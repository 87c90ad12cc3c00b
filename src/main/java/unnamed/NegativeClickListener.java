/*
 * Handles the negative alert button: it reports its command to the dialog's command listener, or
 * otherwise shows the dialog's next screen.
 */
package unnamed;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener{
	final MessageDialog dialog;
	final Command command;
	
	NegativeClickListener(MessageDialog dialog, Command command){
		this.dialog = dialog;
		this.command = command;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The command is null for the Cancel button of the one-command case, so that button falls
		// through to showing next.
		if(this.dialog.commandListener != null && command != null){
			this.dialog.commandListener.commandAction(command, this.dialog.next);
		}else{
			if(this.dialog.next != null){
				DisplayRegistry.getDisplay(null).setCurrent(this.dialog.next);
			}
		}
	}
}
