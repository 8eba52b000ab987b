// Stand-in for the PDF SDK's internal helper ignoreDiskReadsStrictMode: runs a block with StrictMode disk reads allowed.
package com.pspdfkit.framework.utilities

import android.os.StrictMode

inline fun <T> ignoreDiskReadsStrictMode(block: () -> T): T {
    val oldPolicy = StrictMode.allowThreadDiskReads()
    try {
        return block()
    } finally {
        StrictMode.setThreadPolicy(oldPolicy)
    }
}
