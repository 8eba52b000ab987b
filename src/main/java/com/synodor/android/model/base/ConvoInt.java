/*
 * ConvoObject that wraps a single int so that a plain number can be passed where a ConvoObject is
 * expected.
 */
package com.synodor.android.model.base;

public class ConvoInt extends ConvoObject{

    int intObject;

    public int getIntObject() {
        return intObject;
    }

    public void setIntObject(int intObject) {
        this.intObject = intObject;
    }

    public ConvoInt(int integerObject) {
        this.intObject = integerObject;
    }

}
