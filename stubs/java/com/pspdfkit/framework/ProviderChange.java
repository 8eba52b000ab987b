// Stand-in for the PDF SDK's com.pspdfkit.framework.ProviderChange (not rebuilt; members the project's files call).
package com.pspdfkit.framework;

public class ProviderChange {
}
