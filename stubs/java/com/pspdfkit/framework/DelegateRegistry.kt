// Stand-in for the PDF SDK's internal DelegateRegistry: the delegates that document JavaScript calls.
package com.pspdfkit.framework

internal class DelegateRegistry {
    private val delegates = LinkedHashSet<JavaScriptDelegate>()

    @Synchronized fun addDelegate(delegate: JavaScriptDelegate) { delegates.add(delegate) }
    @Synchronized fun removeDelegate(delegate: JavaScriptDelegate) { delegates.remove(delegate) }
    @Synchronized fun clearDelegates() { delegates.clear() }
    @Synchronized fun getDelegates(): List<JavaScriptDelegate> = delegates.toList()
}
