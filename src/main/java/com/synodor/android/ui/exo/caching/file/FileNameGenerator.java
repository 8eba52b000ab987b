/*
 * Declares a single mapping from a URL string to a file name.
 */
package com.synodor.android.ui.exo.caching.file;

public interface FileNameGenerator {

    String generate(String url);
}
