// Stand-in for the PDF SDK's com.pspdfkit.framework.ViewState (not rebuilt; members the project's files call).
package com.pspdfkit.framework;

public interface ViewState extends PresenterState {
}
