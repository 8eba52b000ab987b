// Stand-in for the PDF SDK's com.pspdfkit.annotations.FileAnnotation.
package com.pspdfkit.annotations;

import com.pspdfkit.document.files.EmbeddedFile;

public class FileAnnotation extends Annotation {
    private EmbeddedFile file;
    private String iconName;

    public FileAnnotation(int pageIndex) { super(AnnotationType.FILE, pageIndex); }
    public String getIconName() { return iconName; }
    public EmbeddedFile getFile() { return file; }
}
