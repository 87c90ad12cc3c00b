/*
 * Keeps the current Displayable and shows it: setCurrent records it, then on the UI thread
 * detaches its view from any parent, makes it the content view and focuses it. A MessageDialog is
 * shown over the current screen instead of replacing it, taking that screen as its next when it
 * has none.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

// The MIDP Display: swaps the Activity's content view on the UI thread.
public class Display {
	private Activity activity;
	private Displayable current;

	public Display(Activity activity) {
		this.activity = activity;
	}

	public Displayable getCurrent() {
		return current;
	}

	public void setCurrent(final Displayable d) {
		if (d instanceof MessageDialog) {
			final MessageDialog dialog = (MessageDialog) d;
			if (dialog.next == null) {
				dialog.setNext(current);
			}
			activity.runOnUiThread(new Runnable() {
				public void run() {
					dialog.show();
				}
			});
			return;
		}
		current = d;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				View v = d.getView();
				if (v.getParent() != null) {
					((ViewGroup) v.getParent()).removeView(v);
				}
				activity.setContentView(v);
				v.requestFocus();
			}
		});
	}

	public void setCurrentItem(final Item item) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				item.getView().requestFocus();
			}
		});
	}
}
