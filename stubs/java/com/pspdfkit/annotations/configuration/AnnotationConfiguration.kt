// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.AnnotationConfiguration.
package com.pspdfkit.annotations.configuration

import java.util.EnumSet

interface AnnotationConfiguration {
    val supportedProperties: EnumSet<AnnotationProperty>
    val forceDefaults: Boolean
}
