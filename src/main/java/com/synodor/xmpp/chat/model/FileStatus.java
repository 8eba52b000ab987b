/*
 * Integer codes for a file's transfer state; the abstract class only holds constants.
 */
package com.synodor.xmpp.chat.model;

public abstract class FileStatus {
    public static final int FILE_STATUS_ERROR = 0;
    public static final int FILE_STATUS_UPLOADING = 1;
    public static final int FILE_STATUS_CONVERTING = 2;
    public static final int FILE_STATUS_UPLOADED = 3;
}
