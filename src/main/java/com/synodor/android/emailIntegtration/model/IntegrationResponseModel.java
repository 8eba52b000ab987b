/*
 * Gson-mapped response that lists integrations under data.integrations. Both levels start
 * non-null, so a fresh instance reads as an empty list.
 */
package com.synodor.android.emailIntegtration.model;

import com.synodor.android.model.base.ConvoResponseBase;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IntegrationResponseModel extends ConvoResponseBase{

    @SerializedName("data")
    IntegrationData integrationData = new IntegrationData();

    public IntegrationData getIntegrationData() {
        return integrationData;
    }

    public void setIntegrationData(IntegrationData integrationData) {
        this.integrationData = integrationData;
    }


    /**
     * Non-static inner class, so building one outside this model needs an outer instance, as in
     * model.new IntegrationData().
     */
    public class IntegrationData {

        @SerializedName("integrations")
        ArrayList<Integrations> integrations = new ArrayList<>();

        public ArrayList<Integrations> getIntegrations() {
            return integrations;
        }

        public void setIntegrations(ArrayList<Integrations> integrations) {
            this.integrations = integrations;
        }

    }
}
