/*
 * Implements DiskUsage with a touch that ignores its file and never throws, so nothing is
 * recorded.
 */
package com.synodor.android.ui.exo.caching.file;

import java.io.File;
import java.io.IOException;

public class UnlimitedDiskUsage implements DiskUsage {

    @Override
    public void touch(File file) throws IOException {
        // do nothing
    }

}
