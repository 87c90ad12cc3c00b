package unnamed;

import android.content.DialogInterface;

import javax.microedition.midlet.MIDlet;

class NegativeClickListener implements DialogInterface.OnClickListener{
	final MessageDialog dialog;
	final Command command;
	
	NegativeClickListener(MessageDialog dialog, Command command){
		this.dialog = dialog;
		this.command = command;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(this.dialog.commandListener != null && command != null){
			this.dialog.commandListener.commandAction(command, this.dialog.listener);
		}else{
			if(this.dialog.listener != null){
				DisplayRegistry.getDisplay((MIDlet)null).setDisplay((Displayable)this.dialog.listener);
			}
		}
	}
}
