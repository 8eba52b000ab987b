package com.synodor.android.model.session;

import com.synodor.android.model.base.ConvoResponseBase;

/**
 * Reply to a device deactivation.
 */
public class DeactivateResponse extends ConvoResponseBase {
}
