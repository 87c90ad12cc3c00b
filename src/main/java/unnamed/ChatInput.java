/*
 * Holds the chat line being composed and hands opening and sending to the game's chat box,
 * clearing the text after sending.
 */
package unnamed;

public class ChatInput {
   public String text = "";
   public byte type = 3;
   public String title = "";

   public void open(byte type, String target, boolean reset) {
      GameMain.instance.chatBox.setOutgoing(type, target, reset);
   }

   public void showForm() {
      GameMain.openForm(4);
   }

   public void send() {
      GameMain.instance.chatBox.sendOutgoing();
      this.text = "";
   }
}
