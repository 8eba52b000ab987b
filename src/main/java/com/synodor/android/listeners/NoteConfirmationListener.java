/*
 * Receives the user's choice to discard a note or save it as a draft.
 */
package com.synodor.android.listeners;

public interface NoteConfirmationListener {
	public void onClickDiscardPost();
	public void onClickDraftPost();

}
