package com.synodor.android.poll.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.model.resource.feed.Option;
import com.synodor.android.model.share.user.User;
import com.synodor.android.poll.listener.VotersListener;
import com.synodor.android.poll.managers.PollManager;
import com.synodor.android.poll.model.TopVotersRequest;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel listing who voted for one option of a poll, with when they voted. The voters are fetched
 * for the option given through setTopVoters.
 */
public class VotersPanelFragment extends ConvoBaseFragment implements VotersListener {
    private TopVotersRequest topVotersRequest;
    private final List<Option.TopVoters> voters = new ArrayList<>();
    private View loadingView;
    private TextView emptyView;
    private RecyclerView votersRV;

    public VotersPanelFragment() {
        setOverlay(true);
        setIsBottomBarAllowed(false);
    }

    public void setTopVoters(TopVotersRequest topVotersRequest) {
        this.topVotersRequest = topVotersRequest;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voters_panel_fragment, container, false);
        loadingView = view.findViewById(R.id.progress);
        emptyView = view.findViewById(R.id.empty_view);
        votersRV = view.findViewById(R.id.voters_rv);
        votersRV.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        votersRV.setAdapter(new VotersAdapter());
        view.findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        new PollManager(getActivity(), this).votersDataRequest(topVotersRequest);
        return view;
    }

    @Override
    public void onVotersDataSuccess(List<Option.TopVoters> contentHelper) {
        voters.clear();
        if (contentHelper != null) voters.addAll(contentHelper);
        if (votersRV == null) return;
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(voters.isEmpty() ? View.VISIBLE : View.GONE);
        votersRV.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onVotersDataFailed() {
        if (loadingView == null) return;
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private class VotersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.voter_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Option.TopVoters voter = voters.get(position);
            User user = ConvoInstanceFactory.getInstance().getUserManager().getUserFromId(voter.getUserId());
            ((TextView) holder.itemView.findViewById(R.id.voter_name)).setText(user != null ? user.getDisplayName() : voter.getUserId());
            ((TextView) holder.itemView.findViewById(R.id.voter_time)).setText(TimeUtils.getRelativeTime(Long.parseLong(voter.getTimestamp())));
        }

        @Override
        public int getItemCount() {
            return voters.size();
        }
    }
}
