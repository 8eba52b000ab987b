package com.synodor.android.poll.model;

import com.synodor.android.model.base.ConvoObject;

public class PollMapping extends ConvoObject {
}
