// Stand-in for the PDF SDK's com.pspdfkit.configuration.page.PageScrollDirection (not rebuilt; members the project's files call).
package com.pspdfkit.configuration.page;

public enum PageScrollDirection {
    HORIZONTAL, VERTICAL;
}
