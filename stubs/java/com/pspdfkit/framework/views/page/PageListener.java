// Stand-in for the PDF SDK's com.pspdfkit.framework.views.page.PageListener (not rebuilt; members the project's files call).
package com.pspdfkit.framework.views.page;

public interface PageListener {
    void onPageReload(int value);
}
