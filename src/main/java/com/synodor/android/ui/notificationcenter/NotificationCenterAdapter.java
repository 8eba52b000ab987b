/*
 * Maps a list of notifications onto ListView-style rows. Position 0 is a mark-all-read header, and
 * positions 1 to the list size show the notification at position minus one. While the
 * NotificationCenterManager reports that it is loading more, one extra loading row follows. A
 * notification row shows a day header only where its header time string differs from the item
 * before it, tints unread items, and may load a thumbnail whose view is resized once Fresco
 * reports the image's dimensions. The header button marks every item read locally, rebinds the
 * list, asks the manager to mark all read, and may show a rate dialog half a second later.
 */
package com.synodor.android.ui.notificationcenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.notifications.NotificationCenterManager;
import com.synodor.android.model.notifications.NotificationObjectPresentable;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.RateAppHandler;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.ThumbnailUtils;
import com.synodor.android.util.TimeUtils;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list reference passed to the constructor rather than a copy, so the caller's changes
 * show up after notifyDataSetChanged.
 */
public class NotificationCenterAdapter extends BaseAdapter {
    /**
     * These values must stay within 0 to getViewTypeCount() minus one, because ListView recycles
     * views by type.
     */
    private static final int VIEW_TYPE_NOTIFICATION = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    private static final int VIEW_TYPE_HEADER = 2;
    private List<NotificationObjectPresentable> notificationList = new ArrayList<NotificationObjectPresentable>();
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Fetched once at construction; getCount and getItemViewType ask it for the loading state on
     * every call.
     */
    private NotificationCenterManager notificationCenterManager;

    public NotificationCenterAdapter(ArrayList<NotificationObjectPresentable> items, Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.notificationList = items;
        notificationCenterManager = ConvoInstanceFactory.getInstance(context).getNotificationCenterManager();
    }

    @Override
    public int getCount() {
        // An empty list gives 0, so neither the header nor the loading row appears; for example, 5
        // items while loading give 5 plus 1 header plus 1 loading row, which is 7.
        int size = this.notificationList.size();
        if (size > 0) {
            size += 1;
            size += notificationCenterManager.isLoadingMore() ? 1 : 0;
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list without subtracting the header row; any position at or past the list
        // size gives null.
        if (position >= notificationList.size()) {
            return null;
        } else {
            return notificationList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only notification rows can be clicked; header and loading rows cannot.
        return getItemViewType(position) == VIEW_TYPE_NOTIFICATION;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items, position 0 is the header and positions 1 to 3 are notifications. Position
        // 4 is the loading row while loading, and -1 otherwise.
        return position == 0 ? VIEW_TYPE_HEADER :
                position <= notificationList.size() ? VIEW_TYPE_NOTIFICATION :
                        position > notificationList.size() &&
                                notificationCenterManager.isLoadingMore() ? VIEW_TYPE_LOADING : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // ListView hands back only views of the same type; a recycled loading row has no tag and
        // gives a null holder, which the binding below never uses for that type.
        if (convertView != null) {
            holder = (Holder) convertView.getTag();
        } else if (getItemViewType(position) == VIEW_TYPE_LOADING) {
            // Loading rows have no holder and need no binding, so they return at once.
            return mInflater.inflate(R.layout.list_item_loading, null);
        } else if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            holder = new Holder();
            convertView = (RelativeLayout) mInflater.inflate(R.layout.notification_center_top_button, null, false);
            holder.markAllReadButton = convertView.findViewById(R.id.mark_all_read_btn);
            holder.markAllReadButton.setTypeface(FontsUtil.getTypeFace(this.context, FontsUtil.Font.SourceSansProBold));
            holder.markAllReadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    final NotificationCenterManager notificationCenterManager = ConvoInstanceFactory.getInstance(context).getNotificationCenterManager();
                    // The local items and the button change before the manager is consulted, so
                    // the list shows as read even when no manager is returned.
                    markAllReadUI((Button) v);
                    if (notificationCenterManager != null) {
                        MixPanelEventSender.sendClickMArkAllAsReadEvent();
                        notificationCenterManager.markAllNotificationsRead();
                    }
                    // The rate dialog is posted on the clicked button to run 500 milliseconds
                    // later.
                    if (RateAppHandler.shouldShowRateDialog(context)) {
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RateAppHandler.showRateDialog(context, false, RateAppHandler.FromView.Notifications);
                            }
                        }, 500);

                    }

                }
            });
            convertView.setTag(holder);
        } else {
            holder = null;
            // This branch is reached only when convertView is null, so a new holder is always
            // built here.
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.notification_list_item, null);
                holder.notificationThumbnailIV = convertView.findViewById(R.id.notification_thumbnail);
                FrescoLoader.setHierarchy(holder.notificationThumbnailIV, null,
                        1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
                holder.notificationContainer = convertView.findViewById(R.id.notification_container);
                holder.imageThumbnailIV = convertView.findViewById(R.id.image_thumbnail);
                FrescoLoader.setHierarchy(holder.imageThumbnailIV, null,
                        0, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
                holder.notificationTextTV = convertView.findViewById(R.id.notification_text);
                holder.notificationTextTV.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));
                holder.notificationTypeIconIV = convertView.findViewById(R.id.notification_type_icon);
                holder.notificationTimeTV = convertView.findViewById(R.id.notification_time);
                holder.notificationTimeTV.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));
                holder.notificationHeaderTV = convertView.findViewById((R.id.separator));
                holder.notificationHeaderTV.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));
                convertView.setTag(holder);
            }
        }

        // The header color depends on the whole list, so it is worked out again on every bind,
        // recycled views included.
        if(getItemViewType(position) == VIEW_TYPE_HEADER){
            if(computeUnreadCount() > 0){
                holder.markAllReadButton.setTextColor(ThemeUtil.getThemeColor(this.context));
            }else{
                holder.markAllReadButton.setTextColor(context.getResources().getColor(R.color.markAllReadDisabledText));
            }
        }else if (getItemViewType(position) == VIEW_TYPE_NOTIFICATION) {
           // Offsets by one for the header row; for example, position 1 shows list item 0.
           int realPosition = position-1;
            final NotificationObjectPresentable notificationObjectPresentables = notificationList.get(realPosition);
            holder.notificationHeaderTV.setText(notificationObjectPresentables.getHeaderTimeString());

            // The day header shows on the first item and wherever the string changes; for example,
            // strings A, A, B show headers on items 0 and 2 only.
            if (realPosition > 0) {
                if (!notificationObjectPresentables.getHeaderTimeString().equals(notificationList.get(realPosition-1).getHeaderTimeString())) {
                    holder.notificationHeaderTV.setVisibility(View.VISIBLE);
                } else {
                    holder.notificationHeaderTV.setVisibility(View.GONE);
                }
            } else {
                holder.notificationHeaderTV.setVisibility(View.VISIBLE);
            }

            // The notification text is parsed as HTML, so its markup is rendered.
            holder.notificationTextTV.setText(Html.fromHtml(notificationObjectPresentables.getNotificationText()));
            if (notificationObjectPresentables.getTypeIcon() != null) {
                // getIdentifier gets no default type, so getTypeIcon must be a full resource name
                // in package:type/entry form; when it is null, the icon view keeps whatever
                // drawable it held before.
                int resId = ConvoMain.context.getResources().getIdentifier(notificationObjectPresentables.getTypeIcon(), null, ConvoMain.context.getPackageName());
                final Drawable drawable = ConvoMain.context.getResources().getDrawable(resId);
                holder.notificationTypeIconIV.setImageDrawable(drawable);
            }

            // getOriginalTime must be a numeric string; anything else throws NumberFormatException
            // from Long.parseLong.
            holder.notificationTimeTV.setText(TimeUtils.getTimeStampForNotification(Long.parseLong(notificationObjectPresentables.getOriginalTime())));
            FrescoLoader.setImages(holder.notificationThumbnailIV,notificationObjectPresentables.getDp(),notificationObjectPresentables.getInitials());
            if(!notificationObjectPresentables.isRead()){
                // Both branches set a color, so a recycled row never keeps the background of its
                // earlier item.
                convertView.setBackgroundColor(ThemeUtil.getTextColor(context,"10"));
            }else{
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            holder.notificationHeaderTV.setBackgroundColor(ConvoMain.context.getResources().getColor(R.color.devidor_bg));

            // A non-empty thumbnail name selects the thumbnail URL, and a profile image URL is the
            // fallback; with neither, the image view is hidden.
            String imageURL = null;
            if (!TextUtils.isEmpty(notificationObjectPresentables.getThumbnailName())) {
                imageURL = notificationObjectPresentables.getThumbnailURL();
            } else if (!TextUtils.isEmpty(notificationObjectPresentables.getProfileImageUrl())) {
                imageURL = notificationObjectPresentables.getProfileImageUrl();
            }

            if (imageURL != null) {
                FrescoLoader.flush(holder.imageThumbnailIV,null,this.context);
                holder.imageThumbnailIV.setVisibility(View.VISIBLE);
                final SimpleDraweeView imageThumbnailIV = holder.imageThumbnailIV;
                // The view is sized only once the final image and its dimensions are known.
                BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, final ImageInfo imageInfo, Animatable animatable) {
                        if(imageInfo != null){
                            ((View)imageThumbnailIV.getParent()).post(new Runnable() {
                                @Override
                                public void run() {
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageThumbnailIV.getLayoutParams();

                                    ThumbnailUtils.Dimension size = ThumbnailUtils.getThumbnailDisplaySizeWithInLimits(imageInfo.getHeight(), imageInfo.getWidth(),
                                                50, 100, 0, 0, true);
                                    params.width = size.getWidth();
                                    params.height = size.getHeight();
                                    imageThumbnailIV.setLayoutParams(params);
                                }
                            });

                        }
                    }
                };

                FrescoLoader.load(holder.imageThumbnailIV, imageURL,baseControllerListener);
            } else {
                // With no URL the view is hidden and its size zeroed, so a recycled row keeps no
                // image from an earlier item.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageThumbnailIV.getLayoutParams();
                params.width = 0;
                params.height = 0;
                holder.imageThumbnailIV.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Uses the theme color when any item is unread and the disabled color otherwise, the same rule
     * as the header bind.
     */
    public void updateMarkReadButtonState(Button markAllReadBtn){
        if(computeUnreadCount() > 0){
            markAllReadBtn.setTextColor(ThemeUtil.getThemeColor(this.context));
        }else{
            markAllReadBtn.setTextColor(context.getResources().getColor(R.color.markAllReadDisabledText));
        }
    }

    /**
     * Counts the items whose isRead is false, which gives 0 for an empty list.
     */
    private int computeUnreadCount(){
        int count = 0;
        for (NotificationObjectPresentable notificationObjectPresentable : notificationList){
            if(!notificationObjectPresentable.isRead()){
                ++count;
            }
        }
        return count;
    }

    /**
     * Changes only the local items, then recolors the button and asks the list to rebind, which
     * redraws the backgrounds and the header.
     */
    private void markAllReadUI(Button markAllReadBtn) {
        for (NotificationObjectPresentable notificationObjectPresentable : notificationList){
            notificationObjectPresentable.setRead(true);
        }
        updateMarkReadButtonState(markAllReadBtn);
        notifyDataSetChanged();
    }

    /**
     * Holds the header button for header rows and the other views for notification rows; the
     * fields for the other row type stay null.
     */
    private class Holder {
        Button markAllReadButton;
        SimpleDraweeView notificationThumbnailIV;
        View notificationContainer;
        SimpleDraweeView imageThumbnailIV;
        TextView notificationTextTV;
        ImageView notificationTypeIconIV;
        TextView notificationTimeTV;
        TextView notificationHeaderTV;
    }
}
