/*
 * A chip view that inflates R.layout.pill_box and shows a label built from its pill type and an
 * attached object. Its cross button reports a press to a PillListener. The object and type are
 * fixed when the view is constructed, and constructors that don't take them use a null object and
 * PillType.None. init wires the views, sets the label once through updateUi, and hooks up the
 * cross button; after that, setText can overwrite the label.
 */
package com.synodor.android.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synodor.android.R;
import com.synodor.android.model.search.SearchFile;
import com.synodor.android.model.search.SearchQueryItem;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.StylesConfig;

public class PillBox extends LinearLayout {
	private TextView textView;
	private ImageView leftIV, rightIV;
	private ImageButton crossBtn;
	private PillType pillType;
	private PillListener pillListener;
	/**
	 * Arbitrary payload shown through its toString(); for File pills it must be a SearchQueryItem
	 * whose data object is a SearchFile.
	 */
	private Object pillObject;

	public Object getPillObject() {
		return pillObject;
	}

	public PillType getPillType() {
		return pillType;
	}

	public interface PillListener {
		public void onCrossPressed(PillBox pillBox, Object pillObject,
				PillType pillType);
	}

	public static enum PillType {
		From, To, None, Text, File, Date, Link
	}

	public PillBox(Context context) {
		super(context);
		init(null, PillType.None);

	}

	public PillBox(Context context, Object pillObject, PillType pillType) {
		super(context);
		init(pillObject, pillType);

	}

	public PillBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(null, PillType.None);
	}

	public PillBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(null, PillType.None);

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PillBox(Context context, AttributeSet attrs, int defStyle,
			int defStyle2) {
		super(context, attrs, defStyle);
		init(null, PillType.None);

	}

	private void init(final Object pillObject, final PillType pillType) {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = layoutInflater.inflate(R.layout.pill_box, this, true);
		textView = rootView.findViewById(R.id.pill_box_textview);
		textView.setTypeface(FontsUtil.getTypeFace(getContext(),
				FontsUtil.Font.SourceSansProReg));
		rightIV = rootView.findViewById(R.id.right_iv);
		leftIV = rootView.findViewById(R.id.left_iv);
		crossBtn = (ImageButton) rootView
				.findViewById(R.id.pill_box_cross_btn);
		this.pillObject = pillObject;
		this.pillType = pillType;
		updateUi();
		// The listener field is read at click time, so setPillListener may be called after
		// construction, as PillContainer does.
		crossBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener attached, pressing the cross does nothing.
				if (pillListener != null)
					pillListener.onCrossPressed(PillBox.this, pillObject,
							pillType);
			}
		});
		applyStyles();
	}

	private void updateUi() {
		// Both side images are always hidden; nothing in this class makes them visible again.
		rightIV.setVisibility(View.GONE);
		leftIV.setVisibility(View.GONE);
		StringBuilder stringBuilder = new StringBuilder();
		String pillTypeName = getPillTypeString(pillType);
		// Date pills skip the prefix, so their label is only " " plus the object text; for other
		// types the prefix comes first, e.g. To with object text "x" becomes "To: " + " x" = "To:
		// x".
		if (!pillType.equals(PillType.Date) && pillTypeName != null)
			stringBuilder.append(pillTypeName);
		if (pillObject != null)
			stringBuilder.append(" " + pillObject.toString());
		// When there is neither a prefix nor an object (None with null), the layout's default text
		// is left in place.
		if (!TextUtils.isEmpty(stringBuilder))
			this.textView.setText(stringBuilder.toString());
	}

	public void setPillListener(PillListener pillListener) {
		this.pillListener = pillListener;
	}

	public void setText(String text) {
		this.textView.setText(text);
	}

	public String getText() {
		return this.textView.getText().toString();
	}

    private String getPillTypeString(PillType pillType) {
        String stringName = null;
        // None and Text have no case, so they return null and updateUi adds no prefix.
        switch (pillType) {
            case From:
            case To:
            case Date:
                // Uses the enum constant name as written, e.g. "From: ".
                stringName = pillType + ": ";
                break;
            case File:
                // Casts unconditionally, so a File pill's object must be a SearchQueryItem
                // wrapping a SearchFile; a Drafts type gives "In:", anything else "Has:".
                stringName = ((SearchFile) ((SearchQueryItem) pillObject).getDataObject()).getType().toString().equals("Drafts") ? "In:": "Has:";
                break;
            case Link:
                stringName = "Is:";
                break;

        }
        return stringName;
    }

	private void applyStyles() {
		StylesConfig.applySmallFont(textView);
	}

}
