// Stand-in for the PDF SDK's com.pspdfkit.framework.BasePresenter (not rebuilt; members the project's files call).
package com.pspdfkit.framework;

/** A presenter bound to one view at a time, whose state can be saved and handed back on the next attach. */
public interface BasePresenter<V extends ViewContract, S extends ViewState> {
    void attach(V view, S initialState);

    void detach();

    PresenterState getState();
}
