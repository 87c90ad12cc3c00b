package unnamed;

// The sms:// connection returned by ConnectionFactory.
public class SmsConnection extends SmsNotifier {
	public SmsConnection(String number) {
		super(number);
	}
}
