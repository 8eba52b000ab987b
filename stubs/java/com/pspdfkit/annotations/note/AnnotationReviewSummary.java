// Stand-in for the PDF SDK's com.pspdfkit.annotations.note.AnnotationReviewSummary.
package com.pspdfkit.annotations.note;

import java.util.List;
import java.util.Map;

public class AnnotationReviewSummary {
    private final Map<AuthorState, List<String>> reviewNames;
    private final AuthorState currentUserState;

    public AnnotationReviewSummary(Map<AuthorState, List<String>> reviewNames, AuthorState currentUserState) {
        this.reviewNames = reviewNames;
        this.currentUserState = currentUserState;
    }
    public Map<AuthorState, List<String>> getReviewNames() { return reviewNames; }
    public AuthorState getCurrentUserState() { return currentUserState; }
}
