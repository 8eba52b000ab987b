/*
 * Adds no behaviour of its own: back handling and view creation both defer unchanged to
 * ConvoBaseFragment, so it shows whatever view the base class creates.
 */
package com.synodor.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DateSearchPickerFragment extends ConvoBaseFragment {

	public DateSearchPickerFragment() {
		super();
	}

	@Override
	public void onBackPressed() {	
		super.onBackPressed();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
