/*
 * Reports success, or an error message, after posting a MixPanel event.
 */
package com.synodor.android.listeners;

public interface MixPanelEventManagerCallBack {
	public void onMixPanelEventPostSuccess();
	public void onMixPanelEventPostError(String msg);
}
