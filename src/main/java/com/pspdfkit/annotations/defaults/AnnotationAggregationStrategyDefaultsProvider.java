/*
 * Declares a deprecated defaults provider that supplies the aggregation strategy to use for new
 * annotations.
 */
package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.annotations.AnnotationAggregationStrategy;

@Deprecated
public interface AnnotationAggregationStrategyDefaultsProvider extends AnnotationDefaultsProvider {

    @NonNull
    AnnotationAggregationStrategy getAggregationStrategy();

}
