/*
 * Receives the integration list fetched by EmailIntegrationManager.getEmailIntegrations, or a
 * signal that the fetch failed.
 */
package com.synodor.android.emailIntegtration.listeners;

import com.synodor.android.emailIntegtration.model.IntegrationResponseModel;

public interface OnReceiveEmailIntegrations
{
    public void onGetIntegrationSuccess(IntegrationResponseModel iResponseModel);
    public void onGetIntegrationsFailed();
}
