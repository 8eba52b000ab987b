/*
 * Builder for file annotation configurations; passes AnnotationProperty.ANNOTATION_NOTE to the
 * base builder and wraps its properties() map in FileAnnotationConfigurationImpl on build.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.FileAnnotationConfiguration

class FileAnnotationConfigurationBuilder : BaseConfigurationBuilder<FileAnnotationConfiguration.Builder>(AnnotationProperty.ANNOTATION_NOTE),
    FileAnnotationConfiguration.Builder {
    override fun build(): FileAnnotationConfiguration = FileAnnotationConfigurationImpl(properties())
}
