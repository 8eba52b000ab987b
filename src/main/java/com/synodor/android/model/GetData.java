/*
 * Empty subclass of ConvoObject that adds no fields or behavior.
 */
package com.synodor.android.model;

import com.synodor.android.model.base.ConvoObject;

public class GetData extends ConvoObject {
}
