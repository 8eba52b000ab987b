package com.synodor.android.native_call.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/** A call screen view that observes the view model's LiveData only while it is attached. */
abstract class ObservingConstraintLayout : ConstraintLayout {

    /** The view model's LiveData this view observes, with its observers, held only while attached. */
    private val observed = ArrayList<Pair<LiveData<Any?>, Observer<Any?>>>()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    @Suppress("UNCHECKED_CAST")
    protected fun <T> LiveData<T>.observeWhileAttached(observer: Observer<T>) {
        observed.add(Pair(this as LiveData<Any?>, observer as Observer<Any?>))
        observeForever(observer)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        observed.forEach { (data, observer) -> data.observeForever(observer) }
    }

    override fun onDetachedFromWindow() {
        observed.forEach { (data, observer) -> data.removeObserver(observer) }
        super.onDetachedFromWindow()
    }
}
