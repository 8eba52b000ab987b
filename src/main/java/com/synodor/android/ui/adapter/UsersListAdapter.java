/*
 * Shows users in a BaseAdapter list, each row with the user's name and a profile image plus a
 * drawable built from the user's initials. Rows follow the view-holder pattern: a new row looks
 * its views up once and stores them as its tag, and recycled rows reuse them. The adapter reads
 * the list it was given directly, and setUsers swaps that reference.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class UsersListAdapter extends BaseAdapter {

    private List<User> users;
    private LayoutInflater layoutInflater;
    private Context context;

    public UsersListAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Only a freshly inflated row looks up its views and sets the Fresco hierarchy; a recycled
        // row already has both from its first pass.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.users_list_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.userDpIV = convertView.findViewById(R.id.user_dp);
            FrescoLoader.setHierarchy(viewHolder.userDpIV, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
            viewHolder.userNameTV = convertView.findViewById(R.id.user_name);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Name and image are set on every call, because a recycled row still shows the user it
        // last displayed.
        User user = (User) getItem(position);
        viewHolder.userNameTV.setText(user.getName());
        FrescoLoader.setImages(viewHolder.userDpIV, user.getProfileImageUrl(),
                ImageUtil.getDrawableWithNameInitials(context, user));

        // Setting the tag on each pass is what lets a later recycled convertView hand this holder
        // back through getTag.
        convertView.setTag(viewHolder);

        return convertView;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    static class ViewHolder {
        TextView userNameTV;
        SimpleDraweeView userDpIV;
    }
}
