/*
 * Holds a list of choice elements as the model and shows them as a bold title followed by check
 * boxes (choice type 2) or a radio group. getView rebuilds the widgets only while the layout is
 * marked dirty and pushes model selection into them only while the selection is marked dirty, so
 * append and setSelected show on the next getView. Queries go the other way: readSelection first
 * copies what the user checked back into the model, indexing the widget lists by element position,
 * so they expect getView to have run after the last append.
 */
package unnamed;

import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class ChoiceGroup extends Item {
	/**
	 * Elements of type ChoiceElement; their positions are the indexes used by every accessor and
	 * by the widget lists.
	 */
	ArrayList items = new ArrayList();
	ArrayList checkBoxes = new ArrayList();
	ArrayList radioButtons = new ArrayList();
	RadioGroup radioGroup = new RadioGroup(ContextHolder.getContext());
	/**
	 * Both flags start true, so the first getView builds and syncs everything.
	 */
	boolean layoutDirty = true;
	boolean selectionDirty = true;
	String title;
	int choiceType;
	TextView titleView;

	public ChoiceGroup(String title, int choiceType) {
		this.title = title;
		this.choiceType = choiceType;
		invalidateLayout();
	}

	public ChoiceGroup(String title, int choiceType, String[] stringElements,
			Image[] imageElements) {
		this(title, choiceType);
		// Each string becomes an unselected element with no image; a null array throws here.
		for (int i = 0; i < stringElements.length; i++) {
			ChoiceElement e = new ChoiceElement(stringElements[i], null, false);
			items.add(e);
		}
		invalidateLayout();
	}
	public int append(String choice, Image imgChoice) {
		ChoiceElement e = new ChoiceElement(choice, imgChoice, false);
		items.add(e);
		invalidateLayout();
		return items.size() - 1;
	}
	public String getText(int index) {
		return ((ChoiceElement) items.get(index)).text;
	}
	public String getValue() {
		// With nothing selected this reads element 0, and an empty group throws from the list.
		return getText(getSelectedIndex());
	}
	public void invalidateLayout() {
		layoutDirty = true;
	}
	public void setSelected(int choiceIndex, boolean selected) {
		ChoiceElement e;
		// An index outside the list matches nothing and only marks the selection dirty.
		for (int i = 0; i < items.size(); i++) {
			e = (ChoiceElement) items.get(i);
			if (choiceIndex == i) {
				e.selected = selected;
				items.set(i, e);
			}
		}
		invalidateSelection();
	}
	public void invalidateSelection() {
		selectionDirty = true;
	}
	public boolean isSelected(int choiceIndex) {
		readSelection();
		return ((ChoiceElement) items.get(choiceIndex)).selected;
	}
	public void buildViews() {
		setOrientation(LinearLayout.VERTICAL);
		removeAllViews();
		titleView = new TextView(ContextHolder.getContext());
		titleView.setTypeface(ContextHolder.getTypeface(), Typeface.BOLD);
		titleView.setTextSize(Font.getDefault().getSize());
		titleView.setTextColor(ContextHolder.textColor);
		titleView.setText(title);
		// The title takes position 0, so each check box goes to its element index plus one.
		addView(titleView, 0);
		// 2 selects check boxes, anything else radio buttons
		if (choiceType == 2) {
			checkBoxes = new ArrayList();
			int id = 0;
			for (Iterator iter = items.iterator(); iter.hasNext();) {
				ChoiceElement e = (ChoiceElement) iter.next();
				CheckBox o = new CheckBox(ContextHolder.getContext());
				o.setTypeface(ContextHolder.getTypeface());
				o.setTextSize(Font.getDefault().getSize());
				o.setTextColor(ContextHolder.textColor);
				o.append(e.text);
				o.setChecked(e.selected);
				checkBoxes.add(o);
				o.setId(id);
				addView(o, id + 1);
				id++;
			}
		} else {
			// an exclusive choice shows its selection: the first element until another is chosen
			boolean none = true;
			// none stays true only while every element is unselected.
			for (Iterator iter = items.iterator(); iter.hasNext();) {
				none &= !((ChoiceElement) iter.next()).selected;
			}
			if (none && !items.isEmpty()) {
				((ChoiceElement) items.get(0)).selected = true;
			}
			radioButtons = new ArrayList();
			// The radio group is reused across rebuilds, unlike the widget lists, so its old
			// buttons must be dropped before new ones get ids from 0 up.
			radioGroup.removeAllViews();
			int id = 0;
			for (Iterator iter = items.iterator(); iter.hasNext();) {
				ChoiceElement e = (ChoiceElement) iter.next();
				RadioButton o = new RadioButton(ContextHolder.getContext());
				o.setTypeface(ContextHolder.getTypeface());
				o.setTextSize(Font.getDefault().getSize());
				o.setTextColor(ContextHolder.textColor);
				o.append(e.text);
				o.setChecked(e.selected);
				radioButtons.add(o);
				o.setId(id);
				radioGroup.addView(o, id);
				id++;
			}
			addView(radioGroup, 1);
		}
	}
	public void updateViews() {
		if (choiceType == 2) {
			for (int i = 0; i < items.size(); i++) {
				CheckBox o = (CheckBox) checkBoxes.get(i);
				ChoiceElement e = (ChoiceElement) items.get(i);
				if (e.selected != o.isChecked())
					o.setChecked(e.selected);
			}
		} else {
			for (int i = 0; i < items.size(); i++) {
				RadioButton o = (RadioButton) radioButtons.get(i);
				ChoiceElement e = (ChoiceElement) items.get(i);
				if (e.selected != o.isChecked())
					o.setChecked(e.selected);
			}
		}
	}
	@Override
	public View getView() {
		// Build must come before update, because updateViews indexes the lists that buildViews
		// fills.
		if (layoutDirty)
			buildViews();
		if (selectionDirty)
			updateViews();
		layoutDirty = selectionDirty = false;
		return this;
	}
	public void readSelection() {
		if (choiceType == 2) {
			// Copies each widget's checked state into its element, so model and screen agree
			// before a query.
			for (int i = 0; i < items.size(); i++) {
				CheckBox o = (CheckBox) checkBoxes.get(i);
				ChoiceElement e = (ChoiceElement) items.get(i);
				if (e.selected != o.isChecked()) {
					e.selected = o.isChecked();
					items.set(i, e);
				}
			}
		} else {
			for (int i = 0; i < items.size(); i++) {
				RadioButton o = (RadioButton) radioButtons.get(i);
				ChoiceElement e = (ChoiceElement) items.get(i);
				if (e.selected != o.isChecked()) {
					e.selected = o.isChecked();
					items.set(i, e);
				}
			}
		}
	}
	public int getSelectedIndex() {
		int selectedIndex = 0;
		readSelection();
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			ChoiceElement e = (ChoiceElement) iter.next();
			if (e.selected) {
				return selectedIndex;
			}
			selectedIndex++;
		}
		// With no selection the loop ends with the counter equal to the size, which maps to 0:
		// three unselected elements give 3, and 3 < 3 fails, so 0 is returned. For check boxes
		// only the first checked index is reported.
		selectedIndex = (selectedIndex < items.size()) ? selectedIndex : 0;
		return selectedIndex;
	}
}
