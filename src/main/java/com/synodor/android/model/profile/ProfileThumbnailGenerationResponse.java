/*
 * An empty subtype of ConvoObject that adds no fields or methods.
 */
package com.synodor.android.model.profile;

import com.synodor.android.model.base.ConvoObject;

public class ProfileThumbnailGenerationResponse extends ConvoObject {
}
