/*
 * Binds one row of a likes panel list. It inflates like_drawer_content once and keeps the
 * sub-views in a LikeItemViewHolder stored as the view's tag, so a recycled view skips the
 * lookups. The type string given at construction decides which part of the layout shows: a liker's
 * name and avatar, an image name, a Not Viewed or Viewed section header with an arrow, or a plain
 * message. Header arrows follow static expand flags on LikesPanelFragment. Clicks go to the
 * OnclickNotViewedOrViewed callback either as a header toggle or as the liker's userId.
 */
package com.synodor.android.ui.binders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.ui.LikesPanelFragment;
import com.synodor.android.ui.adapter.DetailViewAdapter;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.StylesConfig;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class LikeDrawerContent implements ItemBinder {

    private final LayoutInflater inflater;
    /**
     * The meaning of userName depends on type: a display name for like rows, a string holding a
     * quoted image name for image-name rows, and the message text for no-user rows.
     */
    String userName, imageUrl, type;
    public static String LIKE_CONTENT = "likeContent";
    public static String IMAGE_NAME = "imageName";
    public static String NOT_VIEWED = "notViewed";
    public static String VIEWED = "viewed";
    public static String VIEWED_NO_USER = "noUser";
    public static String NOT_VIEWED_NO_USRER = "viewed";

    private String userId;

    OnclickNotViewedOrViewed onclickNotViewedOrViewed;

    boolean isNotViewedExpanded = false;
    boolean isViewedExpanded = true;


    /**
     * This constructor leaves onclickNotViewedOrViewed null, while the click handler in getView
     * calls it for header and like rows, so those rows are built with the other constructor.
     */
    public LikeDrawerContent(LayoutInflater inflater, String userId, String userName, String imageUrl, String type) {
        this.inflater = inflater;
        this.userName = userName;
        this.imageUrl = imageUrl;
        this.type = type;
        this.userId = userId;
    }

    public LikeDrawerContent(LayoutInflater inflater, String userId, String userName, String imageUrl, String type,OnclickNotViewedOrViewed onclickNotViewedOrViewed) {
        this.inflater = inflater;
        this.userName = userName;
        this.imageUrl = imageUrl;
        this.type = type;
        this.userId = userId;
        this.onclickNotViewedOrViewed=onclickNotViewedOrViewed;
    }

    /**
     * Every instance reports the same view type whatever its type string, so the adapter may hand
     * back a view last bound as any other kind of row; that is why each branch in getView sets the
     * visibility of every row section itself.
     */
    @Override
    public int getViewType() {
        return DetailViewAdapter.RowType.LIKE_CONTENT.ordinal();
    }


    @Override
    public View getView(View convertView) {
        LikeItemViewHolder likeItemViewHolder;
        // A null convertView means a fresh inflate and a new holder; otherwise the holder saved in
        // the tag by an earlier bind is reused.
        if(convertView == null) {
            convertView = (RelativeLayout) inflater.inflate(R.layout.like_drawer_content, null);
            likeItemViewHolder = new LikeItemViewHolder();
            likeItemViewHolder.userName = convertView.findViewById(R.id.user_name);
            StylesConfig.applyRegularFont(likeItemViewHolder.userName);
            likeItemViewHolder.likeImage = convertView.findViewById(R.id.user_image);
            // The drawee hierarchy is set up only once per inflated view, with fit-center scaling,
            // and reused for every later image loaded into it.
            FrescoLoader.setHierarchy(likeItemViewHolder.likeImage,null,1,ScalingUtils.ScaleType.FIT_CENTER,ConvoMain.context);

            likeItemViewHolder.imageName = convertView.findViewById((R.id.image_name));
            likeItemViewHolder.likeContentRow = convertView.findViewById(R.id.like_content_row);
            likeItemViewHolder.likeImageNameRow = convertView.findViewById(R.id.like_image_name_row);
            likeItemViewHolder.viewedFL = convertView.findViewById(R.id.viewedFL);
            likeItemViewHolder.viewedTV = convertView.findViewById(R.id.viewedTV);

            likeItemViewHolder.viewed_arrow = convertView.findViewById(R.id.viewed_arrow);
            likeItemViewHolder.not_viewed_arrow = convertView.findViewById(R.id.not_viewed_arrow);
            likeItemViewHolder.no_userTV = convertView.findViewById(R.id.no_userTV);

        } else {
            likeItemViewHolder = (LikeItemViewHolder) convertView.getTag();
        }

        // The arrows are read from LikesPanelFragment's static flags rather than this binder's own
        // fields, so a recycled header shows the panel's current expand state.
        if(LikesPanelFragment.isNotViewedExpanded){
            likeItemViewHolder.not_viewed_arrow.setImageResource(R.drawable.ic_down_arrow_gray);
        }else{
            likeItemViewHolder.not_viewed_arrow.setImageResource(R.drawable.ic_up_arrow_gray);
        }
        if(LikesPanelFragment.isViewedExpanded){
            likeItemViewHolder.viewed_arrow.setImageResource(R.drawable.ic_down_arrow_gray);
        }else{
            likeItemViewHolder.viewed_arrow.setImageResource(R.drawable.ic_up_arrow_gray);
        }

        // The listener is replaced on every bind so that it captures this binder's type and
        // userId, not those of the row the view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow shows the state the section is about to switch to
                if(type.equalsIgnoreCase(NOT_VIEWED)){
                    // The arrow is set for the opposite of the flag's current value, and only then
                    // is the callback run.
                    if(!LikesPanelFragment.isNotViewedExpanded){
                        likeItemViewHolder.not_viewed_arrow.setImageResource(R.drawable.ic_down_arrow_gray);
                    }else{
                        likeItemViewHolder.not_viewed_arrow.setImageResource(R.drawable.ic_up_arrow_gray);

                    }
                    onclickNotViewedOrViewed.onClickNotViewed();
                }else if(type.equalsIgnoreCase(VIEWED)){
                    if(!LikesPanelFragment.isViewedExpanded){
                        likeItemViewHolder.viewed_arrow.setImageResource(R.drawable.ic_down_arrow_gray);
                    }else{
                        likeItemViewHolder.viewed_arrow.setImageResource(R.drawable.ic_up_arrow_gray);
                    }
                    onclickNotViewedOrViewed.onClickViewed();
                }else if(type.equalsIgnoreCase(LIKE_CONTENT)){
                    onclickNotViewedOrViewed.onItemClicked(userId);
                }
            }
        });

        // Storing the holder on every bind makes it available at the getTag lookup when this view
        // comes back as convertView.
        convertView.setTag(likeItemViewHolder);

        // The type is matched without regard to case; a type that matches no branch leaves the
        // sections' visibility as the previous bind left them.
        if(this.type.equalsIgnoreCase(LIKE_CONTENT)) {
            likeItemViewHolder.viewedFL.setVisibility(View.GONE);
            likeItemViewHolder.likeImageNameRow.setVisibility(View.GONE);
            likeItemViewHolder.no_userTV.setVisibility(View.GONE);
            likeItemViewHolder.userName.setText(this.userName);
            FrescoLoader.setImages(likeItemViewHolder.likeImage, imageUrl, ImageUtil.getDrawableWithNameInitials(convertView.getContext(),userName));
            likeItemViewHolder.likeContentRow.setVisibility(View.VISIBLE);

        } else if(this.type.equalsIgnoreCase(IMAGE_NAME)) {
            likeItemViewHolder.likeContentRow.setVisibility(View.GONE);
            likeItemViewHolder.no_userTV.setVisibility(View.GONE);
            // The image name is the text between the first pair of double quotes
            if(userName!=null && !userName.isEmpty()) {
                String parts[] = userName.split("\"");
                if(parts.length > 1) {
                    likeItemViewHolder.imageName.setText(parts[1]);
                }
            }
            likeItemViewHolder.likeImageNameRow.setVisibility(View.VISIBLE);
            likeItemViewHolder.viewedFL.setVisibility(View.GONE);

        } else if(this.type.equalsIgnoreCase(NOT_VIEWED)) {

            likeItemViewHolder.likeContentRow.setVisibility(View.GONE);
            likeItemViewHolder.likeImageNameRow.setVisibility(View.GONE);
            likeItemViewHolder.viewedFL.setVisibility(View.VISIBLE);
            likeItemViewHolder.no_userTV.setVisibility(View.GONE);
            // Each header shows only its own arrow, so the two arrows never appear together on one
            // row.
            likeItemViewHolder.not_viewed_arrow.setVisibility(View.VISIBLE);
            likeItemViewHolder.viewed_arrow.setVisibility(View.GONE);
            likeItemViewHolder.viewedTV.setText("Not Viewed");

        } else if(this.type.equalsIgnoreCase(VIEWED)) {
            likeItemViewHolder.likeContentRow.setVisibility(View.GONE);
            likeItemViewHolder.likeImageNameRow.setVisibility(View.GONE);
            likeItemViewHolder.viewedFL.setVisibility(View.VISIBLE);
            likeItemViewHolder.no_userTV.setVisibility(View.GONE);
            likeItemViewHolder.not_viewed_arrow.setVisibility(View.GONE);
            likeItemViewHolder.viewed_arrow.setVisibility(View.VISIBLE);
            likeItemViewHolder.viewedTV.setText("Viewed");
        } else if(this.type.equalsIgnoreCase(VIEWED_NO_USER)) {
            likeItemViewHolder.likeContentRow.setVisibility(View.GONE);
            likeItemViewHolder.likeImageNameRow.setVisibility(View.GONE);
            likeItemViewHolder.viewedFL.setVisibility(View.GONE);
            // This is the only branch that shows no_userTV; every other branch hides it, because
            // the view may be recycled from a no-user row.
            likeItemViewHolder.no_userTV.setVisibility(View.VISIBLE);
            likeItemViewHolder.no_userTV.setText(userName);
        }
        return convertView;
    }

    /**
     * Caches the sub-views found once after inflating, so that binding a recycled view needs no
     * findViewById calls.
     */
    static class LikeItemViewHolder {
        TextView userName;
        TextView imageName;
        TextView viewedTV;
        TextView no_userTV;
        SimpleDraweeView likeImage;
        ImageView not_viewed_arrow, viewed_arrow;
        RelativeLayout likeImageNameRow;
        RelativeLayout likeContentRow;
        FrameLayout viewedFL;
    }

    public String getUserId(){
        return userId;
    }

    public String getType() {
        return type;
    }

    /**
     * Implemented by the panel owner: the two header methods handle section toggles, and
     * onItemClicked receives the userId of a tapped like row.
     */
    public interface OnclickNotViewedOrViewed{
        void onClickNotViewed();
        void onClickViewed();
        void onItemClicked(String userId);
    }
}
