/*
 * Stand-in for org.apache.cordova.filetransfer.FileProgressResult of Cordova's file-transfer
 * plugin, which is on no Maven registry (README, "Stand-ins"); the app's copy adds the actual file
 * size. The progress of one upload, in bytes.
 */
package org.apache.cordova.filetransfer;

public class FileProgressResult {

    private boolean lengthComputable = false;
    private long loaded = 0;
    private long total = 0;
    private long actualFileSize = 0;

    public void setLengthComputable(boolean computable) {
        this.lengthComputable = computable;
    }

    public long getLoaded() {
        return loaded;
    }

    public void setLoaded(long bytes) {
        this.loaded = bytes;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long bytes) {
        this.total = bytes;
    }

    public long getActualFileSize() {
        return actualFileSize;
    }

    public void setActualFileSize(long bytes) {
        this.actualFileSize = bytes;
    }
}
