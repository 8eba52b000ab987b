/*
 * Adapts a note icon defaults provider to the note icon configuration interface, forwarding the
 * default icon name as is.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.AnnotationNoteIconConfiguration
import com.pspdfkit.annotations.defaults.AnnotationDefaultsNoteIconProvider

internal class NoteIconConfiguration(private val provider: AnnotationDefaultsNoteIconProvider) :
    BaseAnnotationConfiguration(provider),
    AnnotationNoteIconConfiguration {
    override val defaultIconName: String
        get() = provider.defaultIconName
    /**
     * toList returns a fresh List snapshot on each read.
     */
    override val availableIconNames: List<String>
        get() = provider.availableIconNames.toList()
}
