package com.synodor.android.ui.exo.caching.file;

import java.io.File;
import java.io.IOException;

/**
 * Implementations decide what touching a file means; the unlimited variant ignores it.
 */
public interface DiskUsage {

    /**
     * Touches file to make recently used
     *
     * @param file to touch
     */
    void touch(File file) throws IOException;

}
