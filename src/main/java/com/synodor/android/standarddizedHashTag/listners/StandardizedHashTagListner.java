/*
 * Reports the parsed hashtag response on success, or a failure with no details.
 */
package com.synodor.android.standarddizedHashTag.listners;

import com.synodor.android.standarddizedHashTag.model.HashTagParent;

public interface StandardizedHashTagListner {
    void onSuccessHashTag(HashTagParent hashTagParent);

    void onFailedHashTag();
}
