/*
 * Binds a notification list into a RecyclerView. The first row is a header with a mark-all-read
 * button, then one row per notification with action buttons, then a loading row while the manager
 * reports it is loading more. Adapter positions are offset by one for the header, so list index i
 * appears at position i+1, and the loader, when shown, sits after the last notification. A full
 * bind sets text, date separators, icons and thumbnails, and wires the buttons to a shared
 * callback. A partial bind with a string payload only flips one button label or the read-state
 * colours. The list is held by reference and changed in place.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringDef;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.notifications.NotificationCenterManager;
import com.synodor.android.model.notifications.NotificationObjectPresentable;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.RateAppHandler;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.ThumbnailUtils;
import com.synodor.android.util.TimeUtils;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class NotificationCenterRecyclerAdapter extends RecyclerView.Adapter<NotificationCenterRecyclerAdapter.NotificationCenterViewHolder> {

    boolean isAckPost = false;

    /**
     * View type codes returned by getItemViewType. onCreateViewHolder tests for header and
     * notification explicitly and inflates the loading row for any other code.
     */
    private static final int VIEW_TYPE_HEADER = 2;
    private static final int VIEW_TYPE_NOTIFICATION = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    RecyclerView recyclerView;

    private String filterMode;

    /**
     * Action codes handed to onNotificationButtonCallback together with the holder, so the
     * receiver can tell which button was pressed and read the bound notification from that holder.
     */
    public static final int BUTTON_MARK = 0;
    public static final int BUTTON_MUTE = 1;
    public static final int BUTTON_LIKE = 2;
    public static final int BUTTON_REPLY = 3;
    public static final int BUTTON_COMMENT = 4;

    /**
     * Filter modes accepted by setFilter. The constructor falls back to ALL when it is given an
     * empty string.
     */
    public static final String ALL = "all";
    public static final String UNREAD = "unread";
    public static final String MENTIONS = "mentions";

    /**
     * Lets lint restrict setFilter arguments to the three mode strings. It has no effect at run
     * time.
     */
    @StringDef({ALL, UNREAD, MENTIONS})
    public @interface NotificationFilter {}

    /**
     * Common base so the adapter can be typed over all three row kinds. onBindViewHolder tells
     * them apart with instanceof.
     */
    public abstract static class NotificationCenterViewHolder extends RecyclerView.ViewHolder {

        public NotificationCenterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives action-button taps. Each listener checks it for null, so taps do nothing until
     * setNotificationButtonsClickCallback has been called.
     */
    Callback<NotificationViewHolder> onNotificationButtonCallback;

    /**
     * Caches every child view of a notification row once, at creation.
     * notificationObjectPresentable is reassigned on each bind by setActionButtonListeners, so the
     * button callback sees the notification the row currently shows.
     */
    public class NotificationViewHolder extends NotificationCenterViewHolder implements Extension {

        public NotificationObjectPresentable notificationObjectPresentable;

        public final TextView notificationTextTV;
        public final ImageView notificationTypeIconIV;
        public final TextView notificationTimeTV;
        public final TextView notificationHeaderTV;
        public final SimpleDraweeView notificationThumbnailIV;
        public final SimpleDraweeView imageThumbnailIV;
        public final View buttonsContainer;
        public final View buttonReply;
        public final View buttonLike;
        public final View buttonMute;
        public final View buttonMark;
        public final View notificationContainer;
        public final ImageView buttonReplyImage;
        public final ImageView buttonMuteImage;
        public final ImageView buttonLikeImage;
        public final ImageView buttonMarkImage;
        public final TextView buttonReplyText;
        public final TextView buttonLikeText;
        public final TextView buttonMuteText;
        public final TextView buttonMarkText;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            buttonsContainer = itemView.findViewById(R.id.buttons_container);
            buttonReply = itemView.findViewById(R.id.button_reply);
            buttonReplyImage = itemView.findViewById(R.id.button_reply_image);
            buttonReplyText = itemView.findViewById(R.id.button_reply_text);
            buttonLike = itemView.findViewById(R.id.button_like);
            buttonLikeImage = itemView.findViewById(R.id.button_like_image);
            buttonLikeText = itemView.findViewById(R.id.button_like_text);
            buttonMute = itemView.findViewById(R.id.button_mute);
            buttonMuteImage = itemView.findViewById(R.id.button_mute_image);
            buttonMuteText = itemView.findViewById(R.id.button_mute_text);
            buttonMark = itemView.findViewById(R.id.button_mark);
            buttonMarkImage = itemView.findViewById(R.id.button_mark_image);
            buttonMarkText = itemView.findViewById(R.id.button_mark_text);
            notificationThumbnailIV = itemView.findViewById(R.id.notification_thumbnail);
            // The Fresco hierarchy is set once per holder rather than on every bind. The avatar
            // and the content thumbnail get different third arguments, but both fit-center.
            FrescoLoader.setHierarchy(notificationThumbnailIV,null,1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
            notificationContainer = itemView.findViewById(R.id.notification_container);
            imageThumbnailIV = itemView.findViewById(R.id.image_thumbnail);
            FrescoLoader.setHierarchy(imageThumbnailIV,null,0, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
            notificationTextTV = itemView.findViewById(R.id.notification_text);
            notificationTextTV.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));
            notificationTypeIconIV = itemView.findViewById(R.id.notification_type_icon);
            notificationTimeTV = itemView.findViewById(R.id.notification_time);
            notificationTimeTV.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));
            notificationHeaderTV = itemView.findViewById(R.id.separator);
            notificationHeaderTV.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));

            applyStyles();
        }

        private void applyStyles() {
            StylesConfig.applyRegularFont(buttonReplyText);
            StylesConfig.applyRegularFont(buttonLikeText);
            StylesConfig.applyRegularFont(buttonMuteText);
            StylesConfig.applyRegularFont(buttonMarkText);
        }

        /**
         * Returns the total width of the visible action buttons, chosen from the like button's
         * visibility and tag. A hidden like with no tag means reply and mute are hidden too, as on
         * LIKE and GROUP_SHARED rows, so only Mark counts. A hidden like that carries the tag from
         * hideLikeButtonForAcknowledgePost means reply and mute are still shown. For example,
         * buttons 80 wide each give 80, 240 or 320.
         */
        @Override
        public float getActionWidth() {
            if(buttonLike.getVisibility() == View.GONE && buttonLike.getTag() == null){
                return buttonMark.getWidth();
            }else if(buttonLike.getVisibility() == View.GONE){
                return buttonReply.getWidth() + buttonMute.getWidth() + buttonMark.getWidth();
            }
            return buttonReply.getWidth() + buttonLike.getWidth() + buttonMute.getWidth() + buttonMark.getWidth();
        }
    }

    /**
     * Row shown after the last notification while the manager is loading more. It holds no views
     * of its own.
     */
    public class LoaderViewHolder extends NotificationCenterViewHolder {


        public LoaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HeaderViewHolder extends NotificationCenterViewHolder {

        public final Button markAllReadButton;

        /**
         * Builds the top row. It reads the adapter's context field, which the constructor has set
         * before any holder is created.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
            markAllReadButton = itemView.findViewById(R.id.mark_all_read_btn);
            markAllReadButton.setTypeface(FontsUtil.getTypeFace(context, FontsUtil.Font.SourceSansProBold));
            markAllReadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(context);
                    NotificationCenterManager notificationCenterManager = convoInstanceFactory.getNotificationCenterManager();
                    // Local rows are marked read and redrawn first, so the UI changes even when
                    // the manager is null and the manager call is skipped.
                    markAllReadUI((Button) v);
                    if (notificationCenterManager != null) {
                        MixPanelEventSender.sendClickMArkAllAsReadEvent();
                        notificationCenterManager.markAllNotificationsRead();
                    }
                    // The rating prompt is posted 500 ms later on the tapped view, so it opens
                    // after this click handling has returned.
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
        }
    }

    /**
     * Taken from the fragment once, in the constructor. It is used for inflation, colours and
     * drawables for the adapter's whole lifetime.
     */
    final Context context;

    /**
     * A weak reference, so the adapter alone does not keep the fragment reachable. Only the
     * constructor dereferences it.
     */
    WeakReference<NotificationCenterFragment> notificationCenterFragmentWeakReference;

    /**
     * The same list instance passed to the constructor. updateDataSet and markAllReadUI change it
     * in place, so the caller's list sees those changes.
     */
    private List<NotificationObjectPresentable> notificationList;
    private final NotificationCenterManager notificationCenterManager;

    /**
     * The fragment must already have a context, because it is read immediately. An empty filter
     * string becomes ALL; any other value is stored as given.
     */
    public NotificationCenterRecyclerAdapter(NotificationCenterFragment notificationCenterFragment, List<NotificationObjectPresentable> mDataSet, RecyclerView recyclerView, String filter) {
        notificationCenterFragmentWeakReference = new WeakReference<>(notificationCenterFragment);
        context = notificationCenterFragmentWeakReference.get().getContext();
        this.notificationList = mDataSet;
        notificationCenterManager = ConvoInstanceFactory.getInstance(context).getNotificationCenterManager();
        this.recyclerView = recyclerView;
        if(filter.isEmpty() || filter.equals("")){
            this.filterMode = ALL;
        }else{
            this.filterMode = filter;
        }
    }



    @Override
    public NotificationCenterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        NotificationCenterViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_HEADER) {
            View view = inflater.inflate(R.layout.notification_center_top_button, parent, false);
            viewHolder = new HeaderViewHolder(view);
        }else if (viewType == VIEW_TYPE_NOTIFICATION) {
            View view = inflater.inflate(R.layout.notification_list_item, parent, false);
            viewHolder = new NotificationViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.list_item_loading, parent, false);
            viewHolder = new LoaderViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Full bind. The header row only recolours its button by the unread count. Notification rows
     * use position minus one as the list index because position 0 is the header, so position 3
     * shows notificationList.get(2).
     */
    @Override
    public void onBindViewHolder(final NotificationCenterViewHolder holder, final int position) {
        Log.d("render", "render notification");
        if (holder instanceof HeaderViewHolder) {
            if (computeUnreadCount() > 0) {
                ((HeaderViewHolder) holder).markAllReadButton.setTextColor(ThemeUtil.getThemeColor(context));
            } else {
                ((HeaderViewHolder) holder).markAllReadButton.setTextColor(context.getResources().getColor(R.color.markAllReadDisabledText));
            }
        } else if (holder instanceof NotificationViewHolder) {
            NotificationObjectPresentable notification = notificationList.get(position - 1);

            // Any exception thrown while configuring the buttons is caught and ignored, so the
            // text, time and thumbnails below are still bound.
            try {
                setupNotificationButtons(holder, notification);
            }catch (Exception ex){
            }

            final NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
            
            notificationViewHolder.notificationHeaderTV.setText(notification.getHeaderTimeString()); 
            
            // A date separator shows when this row's header string differs from the previous
            // notification's, and always on the first notification. For example, if positions 1
            // and 2 carry the same header string, position 1 shows the separator and position 2
            // hides it.
            if (position - 1 > 0) {

                if (!notification.getHeaderTimeString().equals(notificationList.get(position - 2).getHeaderTimeString())) {
                    notificationViewHolder.notificationHeaderTV.setVisibility(View.VISIBLE);
                }else{
                    notificationViewHolder.notificationHeaderTV.setVisibility(View.GONE);
                }
            } else {
                notificationViewHolder.notificationHeaderTV.setVisibility(View.VISIBLE);
            }

            // The notification text is parsed as HTML, so markup in it is rendered as styled text.
            notificationViewHolder.notificationTextTV.setText(Html.fromHtml(notification.getNotificationText()));
            if (notification.getTypeIcon() != null) {
                // The icon is a resource name resolved against the app package at bind time. No
                // default type is passed, so the name itself must include its resource type.
                int resId = ConvoMain.context.getResources().getIdentifier(notification.getTypeIcon(), null, ConvoMain.context.getPackageName());
                Drawable drawable = ContextCompat.getDrawable(context, resId);

                notificationViewHolder.notificationTypeIconIV.setImageDrawable(drawable);
            }
            // The stored time is a numeric string. It is parsed as a long before TimeUtils formats
            // it.
            notificationViewHolder.notificationTimeTV.setText(TimeUtils.getTimeStampForNotification(Long.parseLong(notification.getOriginalTime())));
            FrescoLoader.setImages(notificationViewHolder.notificationThumbnailIV, notification.getDp(), notification.getInitials());
            notificationViewHolder.notificationHeaderTV.setBackgroundColor(ConvoMain.context.getResources().getColor(R.color.devidor_bg));
            String thumbnailURL;
            // Picks the content thumbnail when a thumbnail name exists, otherwise the profile
            // image, otherwise none. The first case is decided by the thumbnail name, not the URL.
            if(!TextUtils.isEmpty(notification.getThumbnailName())){
                thumbnailURL = notification.getThumbnailURL();
            }else if(!TextUtils.isEmpty(notification.getProfileImageUrl())){
                thumbnailURL = notification.getProfileImageUrl();
            }else{
                thumbnailURL = null;
            }
            if(thumbnailURL != null) {
                // Clears the recycled view's previous image before the new one loads.
                FrescoLoader.flush(notificationViewHolder.imageThumbnailIV,null, context);
                notificationViewHolder.imageThumbnailIV.setVisibility(View.VISIBLE);
                final SimpleDraweeView imageThumbnailIV = notificationViewHolder.imageThumbnailIV;
                // Once the final image is set, its real height and width go to ThumbnailUtils with
                // fixed limits. The returned size is applied in a Runnable posted to the parent,
                // so the layout change runs later on the UI thread.
                BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, final ImageInfo imageInfo, Animatable animatable) {
                        if (imageInfo != null) {
                            ((View) imageThumbnailIV.getParent()).post(new Runnable() {
                                @Override
                                public void run() {
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageThumbnailIV.getLayoutParams();
                                    ThumbnailUtils.Dimension displaySizeWithInLimits = ThumbnailUtils.getThumbnailDisplaySizeWithInLimits(imageInfo.getHeight(), imageInfo.getWidth(), 50, 100, 0, 0, true);
                                    layoutParams.width = displaySizeWithInLimits.getWidth();
                                    layoutParams.height = displaySizeWithInLimits.getHeight();

                                    imageThumbnailIV.setLayoutParams(layoutParams);
                                }
                            });
                        }
                    }
                };
                FrescoLoader.load(notificationViewHolder.imageThumbnailIV,thumbnailURL, controllerListener);
                // Replaces the container listener set in setupNotificationButtons with one that
                // does the same thing. Both report holder.getAdapterPosition(), which still
                // includes the header offset.
                notificationViewHolder.notificationContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                });
            }else{
                // With no image, the view is collapsed to zero size and hidden. The listener above
                // sets a size again when a later bind loads an image.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) notificationViewHolder.imageThumbnailIV.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.height = 0 ;
                notificationViewHolder.imageThumbnailIV.setVisibility(View.GONE);
            }
        }
    }
 /**
 *
 * Hides the like, reply and mute buttons for LIKE and GROUP_SHARED notifications
 * */
    private void setupNotificationButtons(final NotificationCenterViewHolder holder, NotificationObjectPresentable notification) {
        NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
        // Sets the button container's height to 0 on its layout params.
        ViewGroup.LayoutParams layoutParams = notificationViewHolder.buttonsContainer.getLayoutParams();
        layoutParams.height = 0;
        switch (notification.getAction()) {
            case "GROUP_SHARED":
            case "LIKE": {
                hideActionButtons(notificationViewHolder);
                break;
            } 
            default: {
                showActionButtons(notificationViewHolder);
                break;
            }
        }
        // Must run after the show/hide switch, because it reads the reply button's visibility to
        // decide whether to tag the hidden like button for getActionWidth.
        hideLikeButtonForAcknowledgePost(notificationViewHolder,notification);
        setActionButtonListeners(notificationViewHolder, notification);
        notificationViewHolder.notificationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });


    }

    /**
     * Rewires all four action buttons on every bind, because holders are reused across
     * notifications. Labels and colours come from the notification's read, liked and muted flags.
     * Each label names the action a tap would take, so a liked item shows Unlike.
     */
    private void setActionButtonListeners(final NotificationViewHolder holder, final NotificationObjectPresentable notificationObjectPresentable) {
        // Stored on the holder so the callback, which receives only the holder and a button code,
        // can find the notification.
        holder.notificationObjectPresentable = notificationObjectPresentable;
        holder.buttonMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNotificationButtonCallback != null) {
                    onNotificationButtonCallback.call(holder, BUTTON_MARK);
                }
            }
        });

        holder.buttonMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNotificationButtonCallback != null) {
                    onNotificationButtonCallback.call(holder, BUTTON_MUTE);
                }
            }
        });

        holder.buttonLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNotificationButtonCallback != null) {
                    onNotificationButtonCallback.call(holder, BUTTON_LIKE);
                }
            }
        });
        // COMMENTED and COMMENT_UPDATED rows get a Reply button that reports BUTTON_REPLY. Every
        // other action gets a Comment button on the same view that reports BUTTON_COMMENT.
        if(notificationObjectPresentable.getAction().equals("COMMENTED") || notificationObjectPresentable.getAction().equals("COMMENT_UPDATED")){
            holder.buttonReplyImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.reply));
            holder.buttonReplyText.setText("Reply");
            holder.buttonReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onNotificationButtonCallback != null) {
                        onNotificationButtonCallback.call(holder, BUTTON_REPLY);
                    }
                }
            });
        }else{
            holder.buttonReplyImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.comment_white));
            holder.buttonReplyText.setText("Comment");
            holder.buttonReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onNotificationButtonCallback != null) {
                        onNotificationButtonCallback.call(holder, BUTTON_COMMENT);
                    }
                }
            });
        }

        // Unread rows use the theme item background and offer Mark read; read rows are white and
        // offer Mark unread. The payload bind applies the same pairs.
        if (!notificationObjectPresentable.isRead()) {
            holder.notificationContainer.setBackgroundColor(ThemeUtil.getNotificationitembgcolor(context));
            holder.buttonMarkText.setText("Mark read");
            holder.buttonMark.setBackgroundColor(Color.parseColor("#e56564"));
        } else {
            holder.notificationContainer.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.buttonMarkText.setText("Mark unread");
            holder.buttonMark.setBackgroundColor(Color.parseColor("#bec2cf"));
        }

        if (notificationObjectPresentable.isLiked()) {
            holder.buttonLikeText.setText("Unlike");
        } else {
            holder.buttonLikeText.setText("Like");
        }

        if (notificationObjectPresentable.isMuted()) {
            holder.buttonMuteText.setText("Unmute");
        } else {
            holder.buttonMuteText.setText("Mute");
        }
    }

    private void showActionButtons(NotificationViewHolder notificationViewHolder) {
        notificationViewHolder.buttonLike.setVisibility(View.VISIBLE);
        notificationViewHolder.buttonReply.setVisibility(View.VISIBLE);
        notificationViewHolder.buttonMute.setVisibility(View.VISIBLE);
    }

    /**
     * Only like, reply and mute are toggled. The mark button is not touched here, so it stays as
     * the layout sets it on every row.
     */
    private void hideActionButtons(NotificationViewHolder notificationViewHolder) {
        notificationViewHolder.buttonLike.setVisibility(View.GONE);
        notificationViewHolder.buttonReply.setVisibility(View.GONE);
        notificationViewHolder.buttonMute.setVisibility(View.GONE);
    }

    /**
     * Clears any tag left by a previous bind, then hides like on acknowledgement posts. The -50
     * tag is only a marker that getActionWidth checks for non-null. It is set only when reply is
     * still visible, which means the row is not LIKE or GROUP_SHARED.
     */
    private void hideLikeButtonForAcknowledgePost(NotificationViewHolder notificationViewHolder,NotificationObjectPresentable notification){
        notificationViewHolder.buttonLike.setTag(null);
        if(notification.isAcknowledgementPost()){
            notificationViewHolder.buttonLike.setVisibility(View.GONE);
            if(notificationViewHolder.buttonReply.getVisibility() == View.VISIBLE){
                notificationViewHolder.buttonLike.setTag(-50);
            }
        }
    }

    /**
     * Partial bind. With no payloads it falls through to the full bind through super. Otherwise
     * only the first payload is read, and a known string is mapped to a code that edits one label
     * or the read colours, leaving text, images and listeners alone. For example, "markRead" maps
     * to 4, which turns the row white and labels the button Mark unread. Header and loader rows,
     * unknown strings and non-string payloads are left unchanged.
     */
    @Override
    public void onBindViewHolder(final NotificationCenterViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else if (holder instanceof NotificationViewHolder) {
            if (payloads.size() > 0) {
                int actionType = -1;
                if (payloads.get(0) instanceof String) {
                    switch ((String)payloads.get(0)) {
                        case "mute": actionType = 0;
                            break;
                        case "unmute" : actionType = 1;
                            break;
                        case "like" : actionType = 2;
                            break;
                        case "unlike" : actionType = 3;
                            break;
                        case "markRead" : actionType = 4;
                            break;
                        case "markUnread" : actionType = 5;
                            break;
                        default: actionType = -1;
                    }
                }
                // Each code sets the label to the reverse action, so a "mute" payload shows
                // Unmute.
                switch (actionType) {
                    case 0: {
                        ((NotificationViewHolder) holder).buttonMuteText.setText("Unmute");
                        break;
                    }
                    case 1: {
                        ((NotificationViewHolder) holder).buttonMuteText.setText("Mute");
                        break;
                    }
                    case 2: {
                        ((NotificationViewHolder) holder).buttonLikeText.setText("Unlike");
                        break;
                    }
                    case 3: {
                        ((NotificationViewHolder) holder).buttonLikeText.setText("Like");
                        break;
                    }
                    case 4: {
                        final NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
                        notificationViewHolder.notificationContainer.setBackgroundColor(Color.parseColor("#ffffff"));
                        notificationViewHolder.buttonMarkText.setText("Mark unread");
                        notificationViewHolder.buttonMark.setBackgroundColor(Color.parseColor("#bec2cf"));
                        break;
                    }
                    case 5: {
                        final NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
                        notificationViewHolder.notificationContainer.setBackgroundColor(ThemeUtil.getNotificationitembgcolor(context));
                        notificationViewHolder.buttonMarkText.setText("Mark read");
                        notificationViewHolder.buttonMark.setBackgroundColor(Color.parseColor("#e56564"));
                        break;
                    }
                    default: break;
                }
            }
        }
    }


    /**
     * Walks the whole list on each call. The header bind and updateMarkReadButtonState both use
     * the result to pick the button colour.
     */
    private int computeUnreadCount() {
        int count = 0;
        for (NotificationObjectPresentable notificationObjectPresentable : notificationList) {
            if (!notificationObjectPresentable.isRead()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Marks every item read in the local list only. The header click calls the manager separately.
     * The button colour is updated directly, then all rows are rebound.
     */
    public void markAllReadUI(Button markAllReadBtn) {
        for (NotificationObjectPresentable notificationObjectPresentable : notificationList) {
            notificationObjectPresentable.setRead(true);
        }
        updateMarkReadButtonState(markAllReadBtn);
        notifyDataSetChanged();
    }

    /**
     * Uses the enabled and disabled colour resources. The full header bind uses the theme colour
     * for the enabled state instead.
     */
    public void updateMarkReadButtonState(Button markAllReadBtn) {
        if (computeUnreadCount() > 0) {
            markAllReadBtn.setTextColor(context.getResources().getColor(R.color.markAllReadEnabledText));
        } else {
            markAllReadBtn.setTextColor(context.getResources().getColor(R.color.markAllReadDisabledText));
        }
    }

    /**
     * Counts the header and, while the manager is loading more, one loader row on top of the
     * notifications. An empty list shows nothing at all, not even the header. For example, 5
     * notifications while loading give 7 rows: header at 0, notifications at 1 to 5, loader at 6.
     */
    @Override
    public int getItemCount() {
        if (notificationList.size() > 0) {
            return notificationList.size() + 1 + (notificationCenterManager.isLoadingMore() ? 1 : 0);
        } else {
            return notificationList.size();
        }
    }


    /**
     * Maps positions the same way getItemCount counts them. A position past the list while not
     * loading yields -1, which onCreateViewHolder would inflate as a loader.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = -1;
        if (position == 0) {
            viewType = VIEW_TYPE_HEADER;
        } else if (position <= notificationList.size()) {
            viewType = VIEW_TYPE_NOTIFICATION;
        } else if (position > notificationList.size() && notificationCenterManager.isLoadingMore()) {
            viewType = VIEW_TYPE_LOADING;
        }
        return viewType;
    }

    /**
     * Indexes the list directly, not by adapter position, so an adapter position must first be
     * reduced by one for the header. An out-of-range index prints the stack trace and returns
     * null.
     */
    public NotificationObjectPresentable getItem(int position) {
        try {
            return notificationList.get(position);
        } catch (Exception e) {
             e.printStackTrace();
            return null;
        }
    }

    /**
     * Receives adapter positions from row taps. It is called without a null check, so it has to be
     * set before rows are tapped.
     */
    NotificationCenterFragment.onNotificationListItemClick onItemClickListener;

    public void setOnItemClickListener(NotificationCenterFragment.onNotificationListItemClick onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the contents in place rather than swapping the reference, so the caller's list and
     * this adapter stay in step. Then every row is rebound.
     */
    public void updateDataSet(List<NotificationObjectPresentable> notificationObjectPresentables) {
        notificationList.clear();
        notificationList.addAll(notificationObjectPresentables);
        notifyDataSetChanged();
    }

    public List<NotificationObjectPresentable> getDataSet() {
        return notificationList;
    }

    /**
     * Replaces the item at a list index, not an adapter position, without notifying. The row keeps
     * its old look until it is rebound.
     */
    public void updateItemAtPosition(NotificationObjectPresentable notification, int notificationPosition) {
        notificationList.set(notificationPosition, notification);
    }

    public void setNotificationButtonsClickCallback(final Callback<NotificationViewHolder> callback) {
        this.onNotificationButtonCallback = callback;
    }


    public String getFilterMode() {
        return filterMode;
    }

    /**
     * Only records the mode and rebinds. The rows shown still come from the current list, which
     * this method does not filter.
     */
    public void setFilter(@NotificationFilter String filter) {
        this.filterMode = filter;
        notifyDataSetChanged();
    }
}
