/*
 * Reports whether an email action request succeeded, with its resource id and method, or failed.
 */
package com.synodor.android.emailIntegtration.listeners;

public interface OnEmailActionListener {
    public void onEmailOptionSuccess(String resource_id, String method);
    public void onEmailOptionFail(String mehtod);
}
