package unnamed;

import android.content.DialogInterface;

import javax.microedition.midlet.MIDlet;

class NeutralClickListener implements DialogInterface.OnClickListener{
	final MessageDialog dialog;
	
	NeutralClickListener(MessageDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(this.dialog.listener != null){
			DisplayRegistry.getDisplay((MIDlet)null).setDisplay((Displayable)this.dialog.listener);
		}
	}
}
