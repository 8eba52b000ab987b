/*
 * A request type with no fields of its own; everything it carries comes from ConvoObject.
 */
package com.synodor.android.model.signupmodel;

import com.synodor.android.model.base.ConvoObject;

public class SignUpLinkRequest extends ConvoObject {
}
