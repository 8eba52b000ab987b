/*
 * Declares storage of SourceInfo values keyed by URL string, with lookup, store and a release
 * step.
 */
package com.synodor.android.ui.exo.caching.sourcestorage;

import com.synodor.android.ui.exo.caching.SourceInfo;

public interface SourceInfoStorage {

    SourceInfo get(String url);

    void put(String url, SourceInfo sourceInfo);

    void release();
}
