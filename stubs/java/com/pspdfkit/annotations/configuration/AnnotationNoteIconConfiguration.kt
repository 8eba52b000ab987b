// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.AnnotationNoteIconConfiguration.
package com.pspdfkit.annotations.configuration

interface AnnotationNoteIconConfiguration : AnnotationConfiguration {
    val defaultIconName: String
    val availableIconNames: List<String>
}
