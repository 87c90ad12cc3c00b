/*
 * A screen that lays out a title, an optional ticker, its items and one button per command inside
 * a vertical layout wrapped in a ScrollView. getView rebuilds that whole tree only while the
 * layout is dirty and otherwise returns the cached ScrollView; append and addCommand mark it
 * dirty, so changes show on the next getView. Each button is wired to dispatch its command by
 * position to the command listener.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class Form extends Screen {
	ArrayList items;
	ScrollView scrollView;
	private String title;
	boolean layoutDirty = true;

	public Form(String title) {
		// Makes sure the constructing thread has a Looper before any views are created on it.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		items = new ArrayList();
		this.title = title;
	}

	@Override
	public View getView() {
		LinearLayout formLayout = new LinearLayout(ContextHolder.getContext());
		// Next insertion position: the title holds 0, and a ticker takes 1 and pushes items to
		// start at 2.
		int id = 1;
		if (layoutDirty) {
			scrollView = new ScrollView(ContextHolder.getContext());
			scrollView.invalidate();
			scrollView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			scrollView.removeAllViews();
			scrollView.setBackgroundColor(ContextHolder.backgroundColor);
			formLayout = new LinearLayout(ContextHolder.getContext());
			formLayout.requestFocusFromTouch();
			formLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			formLayout.setOrientation(LinearLayout.VERTICAL);
			formLayout.removeAllViews();
			formLayout.setBackgroundColor(ContextHolder.backgroundColor);
			TextView titleText = new TextView(ContextHolder.getContext());
			titleText.setText(title);
			titleText.setTypeface(ContextHolder.getTypeface(), Typeface.BOLD);
			titleText.setTextSize(Font.getDefault().getSize());
			titleText.setTextColor(ContextHolder.textColor);
			formLayout.addView(titleText, 0);
			if (ticker != null) {
				TextView tickerText = new TextView(ContextHolder.getContext());
				tickerText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				// -1 repeats the marquee without end.
				tickerText.setMarqueeRepeatLimit(-1);
				tickerText.setTypeface(ContextHolder.getTypeface());
				tickerText.setTextSize(Font.getDefault().getSize());
				tickerText.setTextColor(Color.RED);
				tickerText.setText(ticker.getText());
				formLayout.addView(tickerText, 1);
				id++;
			}
			for (int i = 0; i < items.size(); i++) {
				Item item = (Item) items.get(i);
				// A rebuild puts items into a new layout, and Android lets a view have only one
				// parent, so an item still in the old layout is detached first.
				if (item.getParent() != null) {
					((ViewGroup) item.getParent()).removeView(item);
				}
				formLayout.addView(item.getView(), id);
				id++;
			}
			if (commands != null) {
				attachCommandListeners();
				commandButtons = new ArrayList();
				int btnId = 0;
				for (Iterator iter = commands.iterator(); iter.hasNext();) {
					Command c = (Command) iter.next();
					Button btn = new Button(ContextHolder.getContext());
					btn.setTypeface(ContextHolder.getTypeface());
					btn.setTextSize(Font.getDefault().getSize());
					btn.setTextColor(ContextHolder.textColor);
					btn.setText(c.getLabel());
					commandButtons.add(btn);
					// The button id equals the command's index, which CommandClickListener uses to
					// find the command; with a ticker, two items and one command the button lands
					// at position 4.
					btn.setId(btnId);
					formLayout.addView(btn, id);
					attachButtonListener(btn, btnId);
					id++;
					btnId++;
				}
			}
			scrollView.addView(formLayout);
			layoutDirty = false;
		}
		formLayout.setVisibility(View.VISIBLE);
		formLayout.requestLayout();
		return scrollView;
	}
	public int append(Item item) {
		items.add(item);
		invalidateLayout();
		return items.size() - 1;
	}
	public int append(String str) {
		// The string becomes an item with an empty label.
		StringItem item = new StringItem("", str);
		items.add(item);
		invalidateLayout();
		return items.size() - 1;
	}
	public void invalidateLayout() {
		layoutDirty = true;
	}
	public void attachButtonListener(Button btn, int id) {
		btn.setOnClickListener(new CommandClickListener(this, id));
	}
}
