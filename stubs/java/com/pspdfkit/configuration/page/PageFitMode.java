// Stand-in for the PDF SDK's com.pspdfkit.configuration.page.PageFitMode (not rebuilt; members the project's files call).
package com.pspdfkit.configuration.page;

public enum PageFitMode {
    FIT_TO_SCREEN, FIT_TO_WIDTH;
}
