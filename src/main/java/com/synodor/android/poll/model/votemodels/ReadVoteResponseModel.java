package com.synodor.android.poll.model.votemodels;

import com.synodor.android.model.base.ConvoObject;

public class ReadVoteResponseModel extends ConvoObject {
}
