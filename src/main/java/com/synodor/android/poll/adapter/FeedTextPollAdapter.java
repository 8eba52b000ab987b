package com.synodor.android.poll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.R;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.Option;
import com.synodor.android.poll.listener.OnClickSelectOption;
import com.synodor.android.poll.model.TopVotersRequest;
import com.synodor.android.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of a text poll in a feed item. Tapping an option casts a vote, changes the vote to it,
 * or takes the vote back when it is the one voted; an ended poll takes no votes. Results show once
 * the user has voted or the poll has ended, if the poll lets users see them; tapping a result's
 * count lists that option's voters.
 */
public class FeedTextPollAdapter extends RecyclerView.Adapter<FeedTextPollAdapter.OptionHolder> {
    protected final Context context;
    protected final OnClickSelectOption listener;
    protected FeedItem feedItem;
    protected List<Option> options = new ArrayList<>();
    protected boolean canSeeResults;
    /** End of the poll in epoch milliseconds, 0 when it never ends. */
    protected long endTime;

    public FeedTextPollAdapter(Context context, OnClickSelectOption listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setFeedItem(FeedItem feedItem) {
        this.feedItem = feedItem;
    }

    public void user_can_see_results(boolean canSeeResults) {
        this.canSeeResults = canSeeResults;
    }

    public void setData(List<Option> options) {
        this.options = options == null ? new ArrayList<>() : options;
        notifyDataSetChanged();
    }

    public void setTimeStamp(long endTime) {
        this.endTime = endTime;
    }

    protected boolean isEnded() {
        return endTime > 0 && TimeUtils.isDatePassed(endTime);
    }

    protected int layout() {
        return R.layout.feed_text_poll_item;
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(context).inflate(layout(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        Option option = options.get(position);
        holder.text.setText(option.getText());
        holder.itemView.setSelected(option.isVoted());
        boolean showResults = canSeeResults && (option.isLoged_in_user_voted() || isEnded());
        holder.result.setVisibility(showResults ? View.VISIBLE : View.GONE);
        holder.count.setVisibility(showResults ? View.VISIBLE : View.GONE);
        if (showResults) {
            holder.result.setProgress((int) Math.round(option.getPercentage()));
            holder.count.setText(Math.round(option.getPercentage()) + "% (" + option.getVoteCount() + ")");
        }
        holder.count.setOnClickListener(v -> {
            TopVotersRequest request = new TopVotersRequest();
            request.setItem_id(option.getPoll_id());
            request.setOption_id(option.getOptionId());
            listener.onShowTopVoters(request);
        });
        holder.itemView.setOnClickListener(v -> onOptionClicked(option));
    }

    protected void onOptionClicked(Option option) {
        if (isEnded()) return;
        if (!option.isLoged_in_user_voted()) listener.onCastVote(option);
        else if (option.isVoted()) listener.onVoteDeleted(option);
        else listener.onVoteUpdated(option);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public static class OptionHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView count;
        final ProgressBar result;

        OptionHolder(View view) {
            super(view);
            text = view.findViewById(R.id.poll_option_text);
            count = view.findViewById(R.id.poll_option_count);
            result = view.findViewById(R.id.poll_option_result);
        }
    }
}
