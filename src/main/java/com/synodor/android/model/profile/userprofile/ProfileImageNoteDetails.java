package com.synodor.android.model.profile.userprofile;

import com.synodor.android.model.base.ConvoObject;

public class ProfileImageNoteDetails extends ConvoObject {
}
