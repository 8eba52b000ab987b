/*
 * Adapts an aggregation-strategy defaults provider to the configuration interface; the base class
 * supplies supported properties and forceDefaults, and each read of the strategy queries the
 * provider again.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.AnnotationAggregationStrategyConfiguration
import com.pspdfkit.annotations.defaults.AnnotationAggregationStrategyDefaultsProvider
import com.pspdfkit.configuration.annotations.AnnotationAggregationStrategy

internal class AggregationStrategyConfiguration(private val provider: AnnotationAggregationStrategyDefaultsProvider) :
    BaseAnnotationConfiguration(provider),
    AnnotationAggregationStrategyConfiguration {

    override val annotationAggregationStrategy: AnnotationAggregationStrategy
        get() = provider.aggregationStrategy
}
