package com.pspdfkit.framework

/**
 * A resource object which needs to be attached to a native object which can be serialized.
 *
 * This allows us to store resources that are added to an object which isn't serialized yet (for example, an object which isn't added to the document yet).
 * Instead of immediately adding the resource to the serialized object, we first just store it locally until the object itself is serialized.
 */
abstract class AttachableResource {
    /**
     * True while the resource is still pending. attach() only does work when this is set, and a
     * successful attach clears it.
     */
    private var attached: Boolean = false
    /**
     * Set by constructors that take new content. Only clearDirty() resets it; attach() leaves it
     * as it is.
     */
    private var dirty: Boolean = false

    /**
     * Whether the resource still has to be attached with [attach].
     */
    fun isAttached(): Boolean {
        return attached
    }

    protected fun setDirty(dirty: Boolean) {
        this.dirty = dirty
    }

    /**
     * Marks whether the resource still has to be attached with [attach].
     */
    protected fun setAttached(attached: Boolean) {
        this.attached = attached
    }

    /**
     * Whether the resource changed.
     */
    fun isDirty(): Boolean {
        return dirty
    }

    /**
     * Clears the dirty flag.
     */
    fun clearDirty() {
        dirty = false
    }

    open val isEmpty: Boolean
        get() = false

    open fun reset() {

    }

    /**
     * Attach the resource on the native resource manager.
     *
     * @return True if attach is successful, false otherwise.
     */
    abstract fun attach(): Boolean
}
