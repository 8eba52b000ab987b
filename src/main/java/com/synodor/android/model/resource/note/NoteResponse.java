/*
 * Note detail response holding the note item, two option lists and the attached files. Gson fills
 * it, or it is built from a FeedItem. In the FeedItem case the item comes from NoteItemDetail's
 * feed constructor, and each file in the feed's data is wrapped as a ConvoFile.
 * updateDataFromFeedItem rebuilds the file list the same way but does not replace the item. The
 * lookup methods search the file list by id: getFile and hasFile accept either the file id or the
 * generic id, and getImageIndexAtId counts positions among images only.
 */
package com.synodor.android.model.resource.note;

import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.file.Files;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.Option;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class NoteResponse extends DetailResponse {

    @SerializedName("data")
    private List<Option> data;

    @SerializedName("options")
    private List<Option> options;
    @SerializedName("item")
    NoteItemDetail item;
    @SerializedName("files")
    private Files files;

    public List<Option> getOptions() {
        return options;
    }

    public List<Option> getData() {
        return data;
    }

    public void setData(List<Option> data) {
        this.data = data;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    @Override
    public NoteItemDetail getItem() {
        return item;
    }

    public void setItem(NoteItemDetail item) {
        this.item = item;
    }

    public Files getFiles() {
        return files;
    }

    public void setFiles(Files files) {
        this.files = files;
    }

    /**
     * Returns the first file whose getFileId() or getId() equals fileId, or null if none does.
     * fileId must be non-null, because equals is called on it.
     */
    public ConvoFile getFile(String fileId) {
        if (files!=null && files.getFiles()!=null) {
            for (ConvoFile file : files.getFiles()) {
                if (fileId.equals(file.getFileId()) || fileId.equals(file.getId())) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Gives a non-null empty item and Files, so the getters return objects even when a Gson
     * payload omits item or files.
     */
    public NoteResponse() {
        item = new NoteItemDetail();
        files = new Files();
    }

    public NoteResponse(FeedItem feed) {
        super(feed);
        item = new NoteItemDetail(feed);

        files  = new Files();
        List<ConvoFile> convoFiles = new LinkedList<>();

        // count is 0 when the feed has no data or no file list; the loop is then skipped, and an
        // empty list is still set.
        int count = (feed.getData() != null && feed.getData().getFiles()!=null) ? feed.getData().getFiles().size():0;
        for (int i=0; i < count; i++) {
            convoFiles.add(new ConvoFile(feed.getData().getFiles().get(i)));
        }
        files.setFiles(convoFiles);
    }

    @Override
    public void updateDataFromFeedItem(FeedItem feed) {
        super.updateDataFromFeedItem(feed);
        // Replaces files with a new Files instead of appending, so any file no longer in the feed
        // also disappears here.
        files  = new Files();
        List<ConvoFile> convoFiles = new LinkedList<>();

        int count = (feed.getData() != null && feed.getData().getFiles()!=null) ? feed.getData().getFiles().size():0;
        for (int i=0; i < count; i++) {
            convoFiles.add(new ConvoFile(feed.getData().getFiles().get(i)));
        }
        files.setFiles(convoFiles);
    }

    /**
     * Returns the position among IMAGE files only. With files [IMAGE a, PDF b, IMAGE c], id c
     * gives 1, because the PDF is skipped. Non-image files never match, and a null fileId counts
     * past every image and returns -1.
     */
    public int getImageIndexAtId(String fileId) {
        int index = 0;
        for (int i = 0; i< files.getFiles().size(); i++) {
            if (files.getFiles().get(i).getFileFormat().equals("IMAGE")) {
                if (fileId != null && files.getFiles().get(i).getFileId().equals(fileId)) {
                    return index;
                } else {
                    index++;
                }
            }
        }
        return -1;
    }

    /**
     * Null-tolerant counterpart of getFile: a null fileId, a null entry or an entry whose
     * getFileId() is null gives no match. As a result, an entry that has only getId() set is never
     * found here.
     */
    public boolean hasFile(String fileId) {
        if(files!= null && files.getFiles()!=null) {
            for (ConvoFile file : files.getFiles()) {
                if (file!=null && file.getFileId() !=null && fileId != null && (fileId.equals(file.getId()) || file.getFileId().equals(fileId)) ) {
                    return true;
                }
            }
        }
        return false;
    }
}
