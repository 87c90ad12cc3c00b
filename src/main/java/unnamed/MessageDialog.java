/*
 * Shows an Android alert built from a title, a message and the screen's commands. Its button
 * listeners either pass the chosen command to the command listener or switch the display to next.
 * The image and kind are stored but show does not use them.
 */
package unnamed;

import android.app.AlertDialog;

public class MessageDialog extends Screen {
	public static final Command EMPTY_COMMAND = new Command("", 4, 0);
	private String title;
	private String message;
	private Image image;
	private Option kind;
	/**
	 * Static, so calling setTimeout on any dialog changes the value for all of them.
	 */
	public static int timeout = 0;
	public Displayable next = null;
	private final int typeOne = 1;
	private final int typeTwo = 2;
	private final int typeThree = 3;
	private final int typeFour = 4;
	private final int typeFive = 5;
	private final int typeSix = 6;
	private final int typeSeven = 7;
	
	public MessageDialog(String title, String message, Image image, Option type){
		this.title = title;
		this.message = message;
		this.image = image;
		this.kind = type;
	}
	
	public void show(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ContextHolder.getContext());
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		String positiveText = "", negativeText = "";
		Command nagetCommand = null, posCommand = null;
		// With two commands the first becomes the confirming button and the second the negative
		// one. With one command, a Cancel button is added that carries no command. With none, only
		// an OK button appears. A null commands list leaves both labels empty.
		if(this.commands != null){
			if(this.commands.size() == 2){
				posCommand = (Command)this.commands.get(0);
				positiveText = posCommand.getLabel();
				nagetCommand = (Command)this.commands.get(1);
				negativeText = nagetCommand.getLabel();
			}else if(this.commands.size() == 1){
				posCommand = (Command)this.commands.get(0);
				positiveText = posCommand.getLabel();
				negativeText = "Cancel";
			}else if(this.commands.size() == 0){
				positiveText = "OK";
			}
		}
		// Without a confirming command only a single button is shown, and it just moves to next.
		if(posCommand == null){
			alertDialogBuilder.setNeutralButton(positiveText, new NeutralClickListener(this));
		}else{
			// The confirming command is placed in the neutral button slot rather than the positive
			// one.
			alertDialogBuilder.setNeutralButton(positiveText, new PositiveClickListener(this, posCommand));
			alertDialogBuilder.setNegativeButton(negativeText, new NegativeClickListener(this, nagetCommand));
		}
		alertDialogBuilder.show();
	}
	
	public void setTimeout(int value){
		MessageDialog.timeout = value;
	}
	
	public void setNext(Displayable next){
		this.next = next;
	}
}
