// Stand-in for the PDF SDK's internal file annotation configuration.
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.FileAnnotationConfiguration

class FileAnnotationConfigurationImpl(properties: PropertyMap) : BaseConfiguration(properties), FileAnnotationConfiguration
