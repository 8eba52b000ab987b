package com.synodor.android.model.post;

import com.synodor.android.model.base.ConvoObject;

public class PostInvitedContactRequest extends ConvoObject {
}
