/*
 * Empty ConvoObject subclass that PutItemBase, and through it PutLink and PutNote, extend.
 */
package com.synodor.android.model.put;

import com.synodor.android.model.base.ConvoObject;

public class PutData extends ConvoObject {
}
