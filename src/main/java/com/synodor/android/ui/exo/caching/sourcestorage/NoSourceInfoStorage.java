/*
 * Implements SourceInfoStorage without keeping anything: put and release do nothing, and get
 * returns null for every URL, even one just passed to put.
 */
package com.synodor.android.ui.exo.caching.sourcestorage;

import com.synodor.android.ui.exo.caching.SourceInfo;

public class NoSourceInfoStorage implements SourceInfoStorage {

    @Override
    public SourceInfo get(String url) {
        return null;
    }

    @Override
    public void put(String url, SourceInfo sourceInfo) {
        // do nothing
    }

    @Override
    public void release() {

    }
}
