// Stand-in for the PDF SDK's native binding NativeXMPMetadataRecord: a single XMP value or a list of them.
package com.pspdfkit.framework.jni;

import java.util.ArrayList;
import java.util.HashMap;

public class NativeXMPMetadataRecord {
    private final String singleValue;
    private final ArrayList<HashMap<String, String>> multipleValues;

    public NativeXMPMetadataRecord(String singleValue, ArrayList<HashMap<String, String>> multipleValues) {
        this.singleValue = singleValue;
        this.multipleValues = multipleValues;
    }
    public String getSingleValue() { return singleValue; }
    public ArrayList<HashMap<String, String>> getMultipleValues() { return multipleValues; }
}
