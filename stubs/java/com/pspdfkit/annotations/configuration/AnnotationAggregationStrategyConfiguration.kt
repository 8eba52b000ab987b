// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.AnnotationAggregationStrategyConfiguration.
package com.pspdfkit.annotations.configuration

import com.pspdfkit.configuration.annotations.AnnotationAggregationStrategy

interface AnnotationAggregationStrategyConfiguration : AnnotationConfiguration {
    val annotationAggregationStrategy: AnnotationAggregationStrategy
}
