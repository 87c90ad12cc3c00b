/*
 * Sends a TextMessage's text as an SMS, through Android's default SmsManager, to the number given
 * at construction; clear, setMode and setFlag do nothing.
 */
package unnamed;

import android.telephony.gsm.SmsManager;

public class SmsNotifier extends Connection {
    public String phoneNumber;

    public SmsNotifier(String number) {
        this.phoneNumber = number;
    }

    public void clear() {
    }

    @Override
    public void setMode(int mode) {
    }

    public void sendMessage(TextMessage tm) {
        SmsManager sm = SmsManager.getDefault();
        // The service centre and both the sent and delivery intents are passed as null.
        sm.sendTextMessage(this.phoneNumber, null, tm.getText(), null, null);
    }

    @Override
    public void setFlag(boolean b) {
    }

    /**
     * Type 1 gives a new, empty TextMessage; any other type gives null.
     */
    public TextMessage createMessage(int type) {
        TextMessage tm = null;
        if (type == 1) {
            tm = new TextMessage();
        }
        return tm;
    }
}
