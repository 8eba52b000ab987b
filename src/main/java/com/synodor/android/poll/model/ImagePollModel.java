package com.synodor.android.poll.model;

import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.file.File;

/**
 * One image slot of the poll form: the chosen image (null while empty) and its title.
 */
public class ImagePollModel extends ConvoObject {
    private File file;
    private String title;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
