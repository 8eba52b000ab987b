package com.synodor.android.model.post;

import com.synodor.android.model.base.ConvoObject;

public class ResponseBase extends ConvoObject {
}
