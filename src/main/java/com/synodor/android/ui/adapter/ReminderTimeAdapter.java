/*
 * Shows a list of time strings in a RecyclerView, one reminder_item row per entry, in the order of
 * the list given to the constructor. The adapter keeps that list itself rather than a copy, so the
 * count and the rows follow it. The first row differs from the rest only in having its two divider
 * views hidden.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.R;

import java.util.ArrayList;

public class ReminderTimeAdapter extends RecyclerView.Adapter<ReminderTimeAdapter.ReminderViewHolder> {

    Context context;

    ArrayList<String> timeArray;

    public ReminderTimeAdapter(Context context, ArrayList<String> array)
    {
        this.context = context;
        this.timeArray = array;
    }

    @NonNull
    @Override
    public ReminderTimeAdapter.ReminderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reminder_item, parent, false);

        return new ReminderTimeAdapter.ReminderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReminderTimeAdapter.ReminderViewHolder holder, int position) {

        String time = timeArray.get(position);

        holder.hourTV.setText(""+time);

        // Both dividers are set on every bind, not just hidden at position 0, because a recycled
        // holder that last showed row 0 would otherwise keep them hidden.
        if(position==0)
        {
            holder.hourDivider.setVisibility(View.GONE);
            holder.minDivider.setVisibility(View.GONE);
        }
        else
        {
            holder.hourDivider.setVisibility(View.VISIBLE);
            holder.minDivider.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return timeArray.size();
    }

    /**
     * Looks up the three row views once per holder, so each bind only sets text and visibility.
     */
    public class ReminderViewHolder extends RecyclerView.ViewHolder
    {
        TextView hourTV;
        View hourDivider;
        View minDivider;

        public ReminderViewHolder(@NonNull View itemView)
        {
            super(itemView);

            hourTV = itemView.findViewById(R.id.hourTV);
            hourDivider = itemView.findViewById(R.id.hourDivider);
            minDivider = itemView.findViewById(R.id.minDivider);
        }
    }
}
