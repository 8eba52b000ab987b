// Stand-in for the PDF SDK's com.pspdfkit.framework.PresenterState (not rebuilt; members the project's files call).
package com.pspdfkit.framework;

public interface PresenterState {
}
