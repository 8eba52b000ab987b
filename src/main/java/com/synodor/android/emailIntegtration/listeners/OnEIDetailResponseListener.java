/*
 * Receives the outcome of an email integration detail request: the parsed model on success, or an
 * error message on failure.
 */
package com.synodor.android.emailIntegtration.listeners;

import com.synodor.android.emailIntegtration.model.EmailIntegrationBaseModel;

public interface OnEIDetailResponseListener {
    public void OnEmailIntegrationDetailSuccess(EmailIntegrationBaseModel responseModel);
    public void OnEmailIntegraionDetailFailed(String msg);
}
