package com.synodor.android.model.base;

/**
 * Wraps a plain string reply so it can be passed where a ConvoObject is expected.
 */
public class ConvoString extends ConvoObject {
    private String stringObject;

    public ConvoString(String stringObject) {
        this.stringObject = stringObject;
    }

    public String getStringObject() {
        return stringObject;
    }

    public void setStringObject(String stringObject) {
        this.stringObject = stringObject;
    }
}
