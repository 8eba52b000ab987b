// Stand-in for the PDF SDK's com.pspdfkit.configuration.page.PageScrollMode.
package com.pspdfkit.configuration.page;

public enum PageScrollMode {
    PER_PAGE, CONTINUOUS
}
