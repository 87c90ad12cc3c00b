/*
 * Sends one text message on a background thread. sendSms stores the number and message and starts
 * a thread if none is set, and run sends them when sendState is 0.
 */
package unnamed;

/**
 * Utility for sending SMS messages via {@link SmsNotifier}.
 */
public class SmsSender implements Runnable {
    private Thread senderThread;
    private String phoneNumber = "";
    private String smsMessage = "";
    byte sendState = 0;

    public void sendSms(String phone, String message) {
        this.phoneNumber = phone;
        this.smsMessage = message;
        // A call while a thread is still set only replaces the stored number and message.
        if (this.senderThread == null) {
            this.senderThread = new Thread(this);
            this.senderThread.start();
        }

    }

    @Override
    public void run() {
        try {
            if (this.sendState == 0) {
                SmsNotifier notifier = (SmsNotifier) ConnectionFactory.open("sms://" + this.phoneNumber);
                TextMessage message = notifier.createMessage(1);
                message.setText(this.smsMessage);
                notifier.sendMessage(message);
                notifier.clear();
            }

            // Clearing the thread reference lets the next sendSms start a new thread.
            this.senderThread = null;
            this.phoneNumber = "";
            this.smsMessage = "";
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }
}
