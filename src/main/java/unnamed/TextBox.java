/*
 * A vertical Item that pairs a label TextView with an EditText, both in the shared typeface and
 * default font size. A length filter caps input at maxSize characters, and constraints picks the
 * keyboard. getText returns whatever is typed at the moment it is called.
 */
package unnamed;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

// A labelled text field; constraints 0 any, 32 numeric, 64 password.
public class TextBox extends Item {
	TextView labelView;
	EditText editText;

	public TextBox(String label, String text, int maxSize, int constraints) {
		setOrientation(LinearLayout.VERTICAL);
		labelView = new TextView(ContextHolder.getContext());
		labelView.setTypeface(ContextHolder.getTypeface());
		labelView.setTextSize(Font.getDefault().getSize());
		labelView.setTextColor(ContextHolder.textColor);
		labelView.setText(label);
		addView(labelView);
		editText = new EditText(ContextHolder.getContext());
		editText.setTypeface(ContextHolder.getTypeface());
		editText.setTextSize(Font.getDefault().getSize());
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
		if (constraints == 32) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (constraints == 64) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			// Any value other than 32 or 64, not only 0, gives a plain text field.
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		editText.setText(text);
		addView(editText);
	}

	public String getText() {
		return editText.getText().toString();
	}
}
