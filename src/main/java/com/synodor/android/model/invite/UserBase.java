package com.synodor.android.model.invite;

import com.synodor.android.model.base.ConvoObject;

public class UserBase extends ConvoObject {
}
