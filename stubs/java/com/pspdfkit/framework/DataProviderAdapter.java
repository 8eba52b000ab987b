// Stand-in for the PDF SDK's internal DataProviderAdapter: exposes a DataProvider to the engine.
package com.pspdfkit.framework;

import com.pspdfkit.document.providers.DataProvider;

public class DataProviderAdapter {
    private final DataProvider dataProvider;

    public DataProviderAdapter(DataProvider dataProvider) { this.dataProvider = dataProvider; }
    public DataProvider getDataProvider() { return dataProvider; }
}
