// Stand-in for the PDF SDK's internal ViewPool: keeps released views for reuse, up to a size.
package com.pspdfkit.framework

class ViewPool<T>(private val size: Int) {
    private val pool = ArrayDeque<T>()

    fun obtain(create: () -> T): T = pool.removeFirstOrNull() ?: create()

    fun release(item: T) {
        if (pool.size < size) pool.addLast(item)
    }
}
