/*
 * A LinearLayout on the shared context that returns itself as its view.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

public abstract class Item extends LinearLayout {
	public Item() {
		super(ContextHolder.getContext());
	}

	public View getView() {
		return this;
	}
}
