package com.synodor.android.model.profile;

import com.synodor.android.model.base.ConvoObject;

public class ProfileImageResponseBase extends ConvoObject {
}
