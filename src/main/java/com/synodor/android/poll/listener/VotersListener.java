/*
 * Gets the top-voters list taken from a VotersBaseModel, or a failure signal with no details.
 */
package com.synodor.android.poll.listener;

import com.synodor.android.model.resource.feed.Option;

import java.util.List;

public interface VotersListener {
    void onVotersDataSuccess(List<Option.TopVoters> contentHelper);
    void onVotersDataFailed();
}
