// Stand-in for the PDF SDK's com.pspdfkit.ui.special_mode.manager.FormManager (not rebuilt; members the project's files call).
package com.pspdfkit.ui.special_mode.manager;

public interface FormManager {
    interface OnFormElementEditingModeChangeListener {
    }
}
