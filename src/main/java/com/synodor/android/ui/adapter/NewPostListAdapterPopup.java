/*
 * Shows filtered share items as popup rows of avatar and name, relying on the base class for
 * keyword filtering. It also reports how tall the popup should be: at most three rows with
 * dividers between them, derived from dimension resources and cached in viewHeight until getView
 * sees the count change.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.UserUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class NewPostListAdapterPopup extends NewPostListAdapterBase {

    private Context context;

    private LayoutInflater layoutInflater;

    /**
     * Cached popup height in pixels; -1 until computed.
     */
    private int viewHeight = -1;
    private int listItemHeight = -1;
    private int listItemDividerHeight = -1;
    private int maxRowsCount = 3;
    private int oldCount = -1;

    /**
     * imageLoader and topShareBaseListItems are ignored.
     */
    public NewPostListAdapterPopup(Context context, ImageLoader imageLoader, List<ShareBase> shareBaseItems, List<ShareBase> topShareBaseListItems) {
        this(context, shareBaseItems);
    }

    public NewPostListAdapterPopup(Context context, List<ShareBase> shareBaseListItems) {
        super(context);
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        // Full and filtered lists start as the same object so every item shows before any search.
        filteredItems = shareBaseListItems;
        shareBaseItems = shareBaseListItems;
        shareBaseManager = ConvoInstanceFactory.getInstance(context).getShareBaseManager();
        groupManager = ConvoInstanceFactory.getInstance(context).getGroupManager();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getMaxViewHeight() {
        if (viewHeight == -1) {
            updateViewHeight();
        }
        return viewHeight;
    }

    /**
     * Dimensions are read only once. Example: item height 48 and divider 1 with five items give
     * 48*3 + 2*1 = 146; with two items 96 + 1 = 97; with none 0.
     */
    private void updateViewHeight() {
        if (listItemHeight == -1 || listItemDividerHeight == -1) {
            listItemHeight = (int) context.getResources().getDimension(R.dimen.auto_complete_list_item_height);
            listItemDividerHeight = (int) context.getResources().getDimension(R.dimen.popup_list_divider_height);
        }

        if (getCount() >= maxRowsCount)
            viewHeight = listItemHeight * maxRowsCount + (maxRowsCount - 1) * listItemDividerHeight;
        else
            viewHeight = listItemHeight * getCount() + (getCount() > 0 ? (listItemDividerHeight * (getCount() - 1)) : 0);
    }

    /**
     * Holds until getView next recomputes the height.
     */
    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }


    @Override
    public View getView(int position, View view, ViewGroup container) {

        ViewHolder viewHolder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.fragment_base_post_atmention_list_item, container, false);
            viewHolder = new ViewHolder();

            viewHolder.dpIV = view.findViewById(R.id.iv_dp);
            viewHolder.titleTV = view.findViewById(R.id.tv_name);
            viewHolder.titleTV.setTypeface(FontsUtil.getTypeFace(context, FontsUtil.Font.HelveticaNeueReg));
            applyStyles(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // && binds tighter than ||, so after the first call the height is recomputed only when the
        // count changed and is above maxRowsCount; shrinking to three or fewer rows keeps the old
        // height.
        if (oldCount == -1 || oldCount != getCount() && getCount() > maxRowsCount) {
            updateViewHeight();
            oldCount = getCount();
        }
        // position indexes filteredItems directly, so it must be below getCount().
        ShareBase shareBase = filteredItems.get(position);
        viewHolder.titleTV.setText(shareBase.toString());

        if (shareBase instanceof  User) {
            User user = (User) shareBase;
            // Invited users and share type 2 get a smiley; other users get their photo URL with a
            // name-initials placeholder.
            if ("INVITED".equals(user.getStatus()) || 2 == user.getShareType()) {
                FrescoLoader.load(viewHolder.dpIV, null, (BitmapDrawable) DrawableUtils.getSmiley(context, user.getSmilyIndex()));
            } else {
                FrescoLoader.load(viewHolder.dpIV,
                        UserUtils.getUserImageUrl(user, null),
                        ImageUtil.getDrawableWithNameInitials(context, user));
            }
        } else if (shareBase instanceof Group) {
            // Group icons get no URL, only the group drawable, scaled center-inside.
            FrescoLoader.load(viewHolder.dpIV, null, DrawableUtils.getDrawableForGroup(context, (Group) shareBase),
                    0, ScalingUtils.ScaleType.CENTER_INSIDE);
        }
        // Tag set on every bind so a reused row returns its holder.
        view.setTag(viewHolder);
        return view;
    }

    private void applyStyles(ViewHolder viewHolder) {
        StylesConfig.applyRegularFont(viewHolder.titleTV);
    }

    class ViewHolder {
        SimpleDraweeView dpIV;
        TextView titleTV;
    }
}
