/*
 * Follows a note post through its stages: start, then success (flagging whether it was created
 * offline) or failure. For each attached file it reports upload start, progress, abort, success or
 * failure. Every call carries the ConvoObject being posted. Progress also passes an overall float
 * value and the attachment list, and polls have their own success call.
 */
package com.synodor.android.listeners;

import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.file.File;

import java.util.List;

public interface NoteManagerCallback {
    public void onNotePostSuccess(ConvoObject convoObject, boolean isCreatedOffline);
    public void onNotePostFailure(ConvoObject convoObject);
    public void onNotePostStart(ConvoObject convoObject);
    public void onFileUploadStart(File file, ConvoObject convoObject);
    public void onFileProgressUpdate(File file, float file_overall_progress, List<File> attachments, ConvoObject convoObject);
    public void onFileUploadAbort(File file, ConvoObject convoObject);
    public void onFileUploadSuccess(File file, ConvoObject convoObject);
    public void onFileUploadFailure(File file, ConvoObject convoObject);
    public void onPollPostSuccess(ConvoObject convoObject);
}
