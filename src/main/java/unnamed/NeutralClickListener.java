/*
 * Handles a lone dialog button by switching the display to the dialog's next screen, and does
 * nothing when next is null.
 */
package unnamed;

import android.content.DialogInterface;

class NeutralClickListener implements DialogInterface.OnClickListener{
	final MessageDialog dialog;
	
	NeutralClickListener(MessageDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(this.dialog.next != null){
			DisplayRegistry.getDisplay(null).setCurrent(this.dialog.next);
		}
	}
}
