// Stand-in for the PDF SDK's com.pspdfkit.ui.special_mode.controller.TextSelectionController (not rebuilt; members the project's files call).
package com.pspdfkit.ui.special_mode.controller;

public interface TextSelectionController {
}
