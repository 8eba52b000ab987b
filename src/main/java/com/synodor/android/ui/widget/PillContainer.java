/*
 * A horizontally scrolling row of PillBox chips, held in an inflated LinearLayout.
 * setEditable(true) adds one EditText that always stays after the pills. New pills go in at index
 * getPillsCount(), so they land before that field. Adding or removing a pill can notify
 * PillContainerListener.onPillDataChanged, and the "Search" hint shows only while the field is the
 * sole child. Reading back yields the pill objects, with any non-blank typed text appended as a
 * Text SearchQueryItem. addTextChangedListener, onFocusChangeListener, setFocus and the text
 * methods do nothing until setEditable(true) has created the field.
 */
package com.synodor.android.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synodor.android.R;
import com.synodor.android.model.search.SearchQueryItem;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.SearchPillUtils;
import com.synodor.android.util.SoftKeyboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PillContainer extends HorizontalScrollView {

	private static final String LOG_TAG = "PillContainer";
	private final static String hintText = "Search";
	private LinearLayout linearLayout;
	/**
	 * The trailing input field; null until setEditable(true), and while it exists it is always the
	 * last child of linearLayout.
	 */
	private TextView lastBlankView;
	private PillContainerListener pillContainerListener;
	/**
	 * When set, addPills(List) holds back items of this type instead of showing them.
	 */
	SearchQueryItem.Type excludePillForType;
	SearchQueryItem excludedPill;

	public SearchQueryItem getExcludedPill() {
		return excludedPill;
	}

	public SearchQueryItem.Type getExcludePillForType() {
		return excludePillForType;
	}

	public void setExcludePillForType(SearchQueryItem.Type excludePillForType) {
		this.excludePillForType = excludePillForType;
	}

	public interface PillContainerListener {
		void onPillClick(Object dataObject, PillBox.PillType pillType);

		void onPillCrossPress(Object dataObject, PillBox.PillType pillType);

		void onSearchPressed();

		void onPillDataChanged();

		void onPillContainerClick();
	}

	public PillContainer(Context context) {
		super(context);
		init();
	}

	public PillContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PillContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PillContainer(Context context, AttributeSet attrs, int defStyle,
			int defStyle2) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = layoutInflater.inflate(R.layout.pill_container, this,
				true);
		linearLayout = rootView.findViewById(R.id.LinearLayout);
		setHorizontalScrollBarEnabled(false);
		linearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pillContainerListener != null)
					pillContainerListener.onPillContainerClick();
			}
		});
	}

	public void addPills(List<SearchQueryItem> objects) {
		for (SearchQueryItem object : objects) {
			if (excludePillForType != null
					&& excludePillForType.equals(object.getType())) {
				// If several items match, each overwrites the previous one, so only the last is
				// kept; none of them get a pill.
				excludedPill = object;
			} else
				addPill(object);
		}
		// Also covers an empty list, where no addPill call would have refreshed the hint.
		updateHintText();
	}

	private void updateHintText() {
		if (lastBlankView != null && lastBlankView instanceof EditText) {
			// More than one child means at least one pill sits beside the field.
			if (linearLayout.getChildCount() > 1) {
				((EditText) lastBlankView).setHint("");
			} else {
				((EditText) lastBlankView).setHint(hintText);
			}
		}
	}

	public void addPill(SearchQueryItem object) {
		PillBox.PillType pillType = SearchPillUtils
				.getPillTypeForObjectType(object.getType());
		addPill(object, pillType);
	}

	public void addPill(final Object dataObject, final PillBox.PillType pillType) {
		addPill(dataObject, pillType, true);
	}

	public void addPill(final Object dataObject, final PillBox.PillType pillType,
			boolean triggerOnDataChanged) {
		PillBox pillBox = new PillBox(getContext(), dataObject, pillType);
		pillBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pillContainerListener != null)
					pillContainerListener.onPillClick(dataObject, pillType);
			}
		});
		// Inserting at the pill count keeps the field last: with two pills and the field, the
		// child count is 3 and the count is 2, so the new pill takes index 2 and the field moves
		// to 3.
		linearLayout.addView(pillBox, getPillsCount());
		pillBox.setPillListener(new PillBox.PillListener() {
			@Override
			public void onCrossPressed(PillBox pillBox, Object pillObject,
					PillBox.PillType pillType) {
				// removePill fires onPillDataChanged before onPillCrossPress, and the object and
				// type passed on are read from the removed box.
				removePill(pillBox);
				if (pillContainerListener != null)
					pillContainerListener.onPillCrossPress(
							pillBox.getPillObject(),
							pillBox.getPillType());
			}
		});
		// Passing false lets a caller add pills silently; the shorter overloads always pass true.
		if (pillContainerListener != null && triggerOnDataChanged) {
			pillContainerListener.onPillDataChanged();
		}
		updateHintText();
	}



	public void addPill(final Object domainObject) {
		PillBox.PillType pillType = PillBox.PillType.None;
		addPill(domainObject, pillType, true);
	}

	/**
	 * This overload doesn't refresh the hint; the single-argument one does.
	 */
	public void removePill(final PillBox pillBox,
			boolean triggerOnDataChanged) {
		linearLayout.removeView(pillBox);
		if (pillContainerListener != null && triggerOnDataChanged) {
			pillContainerListener.onPillDataChanged();
		}
	}

	public void removePill(final PillBox pillBox) {
		removePill(pillBox, true);
		updateHintText();
	}

	public void removeLastPill() {
		// Index count - 1 is the pill just before the field, or the last child when there is no
		// field.
		removePill((PillBox) linearLayout.getChildAt(getPillsCount() - 1));
	}

	public List<PillBox> getAllPills() {
		List<PillBox> list = new ArrayList<>();
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			View v = linearLayout.getChildAt(i);
			if (v instanceof PillBox) {
				list.add((PillBox) v);
			}
		}
		return list;
	}

	public List<Object> getAllPillsInstances() {
		List<Object> objects = new ArrayList<>();
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			View v = linearLayout.getChildAt(i);
			if (v instanceof PillBox) {
				objects.add(((PillBox) v).getPillObject());
			}
		}
		// Typed text counts only if it is non-blank after trimming, but it is stored untrimmed.
		if (lastBlankView != null
				&& lastBlankView.getText().toString().trim().length() > 0)
			objects.add(new SearchQueryItem(lastBlankView.getText()
					.toString(), SearchQueryItem.Type.Text));
		return objects;
	}

	public void addPills(Map<SearchQueryItem.Type, SearchQueryItem> pillsMap) {
		// Goes through addPill(SearchQueryItem), so the exclusion type is not applied here, and
		// the order follows the map's key iteration.
		for (SearchQueryItem.Type type : pillsMap.keySet()) {
			addPill(pillsMap.get(type));
		}
	}

	public Map<SearchQueryItem.Type, SearchQueryItem> getAllPillsInstancesMap() {
		List<Object> pillObjects = getAllPillsInstances();
		Map<SearchQueryItem.Type, SearchQueryItem> map = new HashMap<>();
		// The unchecked cast requires every pill object to be a SearchQueryItem, or iteration
		// throws ClassCastException. Entries with the same type overwrite each other, so the typed
		// text, added last, replaces any Text pill.
		for (SearchQueryItem object : (List<SearchQueryItem>) (List) pillObjects) {
			map.put(object.getType(), object);
		}
		return map;
	}

	public void removeAllPills() {
		// Taking a snapshot first avoids mutating the child list while scanning it; each removal
		// fires its own onPillDataChanged.
		List<PillBox> pillBoxList = getAllPills();
		for (PillBox pillBox : pillBoxList) {
			removePill(pillBox);
		}
		if (lastBlankView != null)
			lastBlankView.setText("");
	}

	public int getPillsCount() {
		// Subtracting one relies on the field being a child whenever it is non-null, which
		// setEditable guarantees by adding it immediately.
		return linearLayout.getChildCount()
				- (lastBlankView != null ? 1 : 0);
	}

	private void addLastBlankView() {
		linearLayout.addView(lastBlankView);
	}

	public void setPillContainerListener(
			PillContainerListener pillContainerListener) {
		this.pillContainerListener = pillContainerListener;
	}

	public void addTextChangedListener(TextWatcher textWatcher) {
		if (lastBlankView != null)
			lastBlankView.addTextChangedListener(textWatcher);
	}

	public void onFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
		if (lastBlankView != null) {
			lastBlankView.setOnFocusChangeListener(onFocusChangeListener);
		}
	}

	public void setEditable(boolean isEditable) {
		// Creates the field only once; calling with false never removes an existing field.
		if (lastBlankView == null && isEditable) {
			lastBlankView = new EditText(getContext());
			lastBlankView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			lastBlankView
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
													  KeyEvent event) {
							// Returning true consumes only the search action, and other editor
							// actions fall through to default handling.
							if (actionId == EditorInfo.IME_ACTION_SEARCH) {
								if (pillContainerListener != null)
									pillContainerListener.onSearchPressed();
								return true;
							}
							return false;
						}
					});

			lastBlankView.setHint(hintText);
			lastBlankView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.pill_box_text_size));
			lastBlankView.setTypeface(FontsUtil.getTypeFace(getContext(),
					FontsUtil.Font.OpenSansReg));
			lastBlankView.setGravity(Gravity.CENTER_VERTICAL);
			lastBlankView.setSingleLine();
			lastBlankView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// setMinimumWidth takes raw pixels, not dp.
			lastBlankView.setMinimumWidth(240);
			lastBlankView.setBackgroundColor(Color.TRANSPARENT);
			lastBlankView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pillContainerListener != null)
						pillContainerListener.onPillContainerClick();
				}
			});
			addLastBlankView();
		}
	}

	public void setFocus(boolean isFocused) {
		if (lastBlankView != null && lastBlankView instanceof EditText) {
			if (isFocused) {
				SoftKeyboard.showKeyBoardWithTouch(getContext(),
						(EditText) lastBlankView, false);
			} else {
				SoftKeyboard.hideKeyBoardFromEditText(getContext(),
						(EditText) lastBlankView);
			}
		}
	}

	public void clearText() {
		if (lastBlankView != null) {
			lastBlankView.setText("");
		}
	}

	public String getText() {
		if (lastBlankView != null && lastBlankView instanceof TextView) {
			// Trimmed here, unlike the text included by getAllPillsInstances; null when there is
			// no field.
			return lastBlankView.getText().toString().trim();
		}
		return null;
	}
}
