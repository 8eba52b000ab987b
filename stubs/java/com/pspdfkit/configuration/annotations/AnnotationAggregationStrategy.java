// Stand-in for the PDF SDK's com.pspdfkit.configuration.annotations.AnnotationAggregationStrategy.
package com.pspdfkit.configuration.annotations;

public enum AnnotationAggregationStrategy {
    AUTOMATIC, MERGE_IF_POSSIBLE, SEPARATE
}
