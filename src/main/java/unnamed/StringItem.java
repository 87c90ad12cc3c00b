/*
 * An Item holding one TextView whose text is the label and text joined directly, in the shared
 * typeface, default font size and text color.
 */
package unnamed;

import android.widget.TextView;

public class StringItem extends Item {
	TextView textView;

	public StringItem(String label, String text) {
		textView = new TextView(ContextHolder.getContext());
		textView.setTypeface(ContextHolder.getTypeface());
		textView.setTextSize(Font.getDefault().getSize());
		textView.setTextColor(ContextHolder.textColor);
		textView.setText(label + text);
		addView(textView);
	}
}
