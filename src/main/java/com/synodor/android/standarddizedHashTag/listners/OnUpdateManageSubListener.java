/*
 * Reports the updated subscription entry on success, or a failure with no details.
 */
package com.synodor.android.standarddizedHashTag.listners;

import com.synodor.android.standarddizedHashTag.model.Tagsearch;

public interface OnUpdateManageSubListener {
    void onUpdateManageSubSuccess(Tagsearch tagsearch);
    void onupdateManageSubFailed();
}
