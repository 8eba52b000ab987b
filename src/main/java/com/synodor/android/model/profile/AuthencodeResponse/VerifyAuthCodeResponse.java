package com.synodor.android.model.profile.AuthencodeResponse;

import com.synodor.android.model.base.ConvoResponseBase;

/**
 * Reply to verifyVerificationCode; only the standard envelope.
 */
public class VerifyAuthCodeResponse extends ConvoResponseBase {
}
