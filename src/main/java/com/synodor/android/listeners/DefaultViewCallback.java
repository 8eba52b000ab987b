/*
 * Covers two exchanges. The first loads the default-view list: success or a trends error each
 * passes the callback itself and the list model. The second applies a default view and reports
 * success or failure with the request model.
 */
package com.synodor.android.listeners;

import com.synodor.android.model.DefaultViewDataModel.DefaultViewListModel;
import com.synodor.android.model.DefaultViewDataModel.DefaultViewRequestModel;

public interface DefaultViewCallback
{
     void onDefaultViewLoadSuccess(DefaultViewCallback defaultViewCallback,
                                         DefaultViewListModel defaultViewDataModel);
     void onTrendsLoadError(DefaultViewCallback defaultViewCallback,
                                  DefaultViewListModel defaultViewDataModel);

    void onDefaultViewImplementedSuccess(DefaultViewRequestModel defaultViewRequestModel);

    void OnDefaultViewImplementedFailed(DefaultViewRequestModel defaultViewRequestModel);

}
