package com.synodor.android.model;

import com.synodor.android.model.base.ConvoResponseBase;

/**
 * Reply to a user info update.
 */
public class SetUserInfoResponse extends ConvoResponseBase {
}
