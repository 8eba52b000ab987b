// Stand-in for the PDF SDK's com.pspdfkit.document.metadata.DocumentPdfMetadata.
package com.pspdfkit.document.metadata;

import com.pspdfkit.document.PdfValue;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface DocumentPdfMetadata {
    PdfValue get(String key);
    void set(String key, PdfValue value);
    String getTitle();
    void setTitle(String title);
    String getAuthor();
    void setAuthor(String author);
    String getSubject();
    void setSubject(String subject);
    List<String> getKeywords();
    void setKeywords(List<String> keywords);
    String getCreator();
    void setCreator(String creator);
    String getProducer();
    void setProducer(String producer);
    Date getCreationDate();
    void setCreationDate(Date creationDate);
    Date getModificationDate();
    void setModificationDate(Date modificationDate);
    Map<String, PdfValue> getMetadata();
}
