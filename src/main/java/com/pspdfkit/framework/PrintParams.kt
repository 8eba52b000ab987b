package com.pspdfkit.framework

import com.pspdfkit.datastructures.Range
import com.pspdfkit.document.printing.PrintOptions

/**
 * Contains all the parameters passed in a print call from JavaScript.
 */
internal class PrintParams {
    /**
     * Print range.
     */
    private val printRange: Range

    /**
     * If true, a print UI is shown to the user.
     */
    val isUiEnabled: Boolean

    /**
     * If true, annotations will be printed as well or false for annotations to be ignored.
     */
    private val printAnnotations: Boolean
    // Default constructor with default values for all fields.
    private constructor() {
        // Defaults cover everything: the range runs from page 0 to Int.MAX_VALUE, with annotations
        // printed and the UI shown.
        printRange = Range(0, Int.MAX_VALUE)
        printAnnotations = true
        isUiEnabled = true
    }

    constructor(printRange: Range, isUiEnabled: Boolean, printAnnotations: Boolean) {
        this.printRange = printRange
        this.isUiEnabled = isUiEnabled
        this.printAnnotations = printAnnotations
    }

    fun toPrintOptions(): PrintOptions {
        // The single range becomes a one-element list. isUiEnabled is not part of PrintOptions, so
        // callers must read it separately.
        return PrintOptions(printAnnotations, listOf(printRange))
    }
}
