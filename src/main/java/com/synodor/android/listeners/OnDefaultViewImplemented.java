/*
 * Reports success or failure of applying a default view, with the request model. Its signatures
 * match those in DefaultViewCallback.
 */
package com.synodor.android.listeners;

import com.synodor.android.model.DefaultViewDataModel.DefaultViewRequestModel;

public interface OnDefaultViewImplemented
{
    public void onDefaultViewImplementedSuccess(DefaultViewRequestModel defaultViewRequestModel);
    public void OnDefaultViewImplementedFailed(DefaultViewRequestModel defaultViewRequestModel);
}
