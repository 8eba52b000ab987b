package com.synodor.android.model.comments.snippet;

import com.synodor.android.model.base.ConvoObject;

/**
 * Base of the data a snippet carries: an image region (SnippetImage) or a text range (SnippetText).
 */
public class SnippetBase extends ConvoObject {
}
