/*
 * Renders the list of share targets for a new post, namely users, imported contacts and groups,
 * with a check mark on selected targets, a tinted background on locked ones, and section headers.
 * The filtered and full lists and the other-section position come from NewPostListAdapterBase.
 * This class adds the checked and locked lists and the selection helpers. getView tests membership
 * in both lists on every call, so callers change them through the setters and then refresh the
 * list.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synodor.android.R;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UserUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class NewPostListAdapter extends NewPostListAdapterBase {
    private static Drawable groupIconDrawable;
    private Context context;
    /**
     * Selected targets; matches are found with contains, so ShareBase equality decides them, and
     * setChecked adds each item at most once.
     */
    private List<ShareBase> checkedItems;
    private List<ShareBase> lockedItems;
    private LayoutInflater inflator;

    public NewPostListAdapter(Context context,
                              List<ShareBase> items) {
        super(context);
        this.context = context;
        // The display list and the full list start as the same list object.
        this.filteredItems = items;
        this.shareBaseItems = items;
        filteredItemsChanged();
        this.checkedItems = new ArrayList<>();
        this.lockedItems = new ArrayList<>();
        this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        groupIconDrawable = context.getResources().getDrawable(R.drawable.group_icon);
    }

    public NewPostListAdapter(Context context,
                              List<ShareBase> items, List<ShareBase> checkedItems) {
        // Adopts the caller's list, so later checks and unchecks change that list directly.
        this(context, items);
        this.checkedItems = checkedItems;
    }

    public List<ShareBase> getCheckedItems() {
        return checkedItems;
    }

    /**
     * Builds a new list of the checked targets whose share email type equals emailType and leaves
     * the checked list unchanged.
     */
    public List<ShareBase> getCheckedItems(int emailType) {
        List<ShareBase> newCheckedList = new ArrayList<>();
        for (ShareBase shareBase : checkedItems) {
            if (shareBase.getShareEmailType() == emailType) {
                newCheckedList.add(shareBase);
            }
        }
        return newCheckedList;
    }

    public List<ShareBase> getLockedItems() {
        return lockedItems;
    }

    /**
     * Locked rows only get a different background in this class; nothing here stops them from
     * being checked or unchecked.
     */
    public void setLockedItems(List<ShareBase> lockedItems) {
        this.lockedItems = lockedItems;
    }

    public void setCheckedItems(List<ShareBase> checkedItems) {
        this.checkedItems = checkedItems;
    }

    /**
     * Appends without a duplicate check, unlike setChecked.
     */
    public void addCheckedItems(List<ShareBase> addItems) {
        this.checkedItems.addAll(addItems);
    }

    public boolean isChecked(ShareBase item) {
        return checkedItems.contains(item);
    }

    /**
     * Adds only when absent and removes only when present, so repeated calls change nothing more;
     * it does not refresh the list.
     */
    public void setChecked(ShareBase item, boolean isChecked) {
        if (isChecked && !checkedItems.contains(item)) {
            checkedItems.add(item);
        } else if (!isChecked && checkedItems.contains(item)) {
            checkedItems.remove(item);
        }
    }

    public void setChecked(List<ShareBase> items, boolean isChecked) {
        for (ShareBase item : items) {
            setChecked(item, isChecked);
        }
    }

    /**
     * Checking walks the full list, not the filtered one, so targets hidden by a filter are
     * checked too.
     */
    public void setAllChecked(boolean isChecked) {
        if (isChecked) {
            // Checking adds every share target that is not already checked.
            setChecked(shareBaseItems, true);
        } else if (checkedItems.size() > 0) {
            // Unchecking empties the list.
            checkedItems.removeAll(checkedItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int pos, View inView, ViewGroup parent) {
        View rowView = inView;
        ViewHolder viewHolder;


        // A new row has its views looked up once into a ViewHolder and styled; a recycled row
        // takes the holder from the tag set at the end of this method.
        if (inView == null) {
            rowView = inflator.inflate(R.layout.new_post_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.dpIV = rowView.findViewById(R.id.dp_iv);
            viewHolder.titleTV = rowView.findViewById(R.id.title_tv);
            viewHolder.otherTV = rowView.findViewById(R.id.other_separator_tv);
            viewHolder.recentTV = rowView.findViewById(R.id.recent_separator_tv);
            viewHolder.checkIV = rowView.findViewById(R.id.check_iv);
            viewHolder.invitedIcon = rowView.findViewById(R.id.invited_icon);
            applyStyles(viewHolder);
        } else {
            viewHolder = (ViewHolder) inView.getTag();
        }

        final ShareBase shareBase = filteredItems.get(pos);

        viewHolder.titleTV.setText(shareBase.toString());

        // For check icon
        if (isChecked(shareBase)) {
            // The tick is tinted through ThemeUtil each time it is shown; an unchecked row drops
            // the image and collapses the icon.
            viewHolder.checkIV.setImageDrawable(ThemeUtil.getDrawableColor(context, context.getResources().getDrawable(R.drawable.tick)));
            viewHolder.checkIV.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkIV.setImageDrawable(null);
            viewHolder.checkIV.setVisibility(View.GONE);
        }

        // For locked pairs
        if (lockedItems.contains(shareBase)) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.new_post_list_locked_bg));
        } else {
            rowView.setBackgroundColor(Color.TRANSPARENT);
        }

        // The header and the invited icon are hidden first because a recycled row may still show
        // them from an earlier position.
        viewHolder.recentTV.setVisibility(View.GONE);
        viewHolder.invitedIcon.setVisibility(View.GONE);
        
        boolean isImportedContact = false;
        // A contact whose previous row is not a contact starts the imported-contacts section and
        // gets that header; for user, user, contact, contact the header shows only at position 2.
        if (shareBase instanceof Contact) {
            isImportedContact = true;
            if (pos > 0 && !(filteredItems.get(pos - 1) instanceof Contact)) {
                viewHolder.recentTV.setText(context.getString(R.string.imported_contacts_separator));
                viewHolder.recentTV.setVisibility(View.VISIBLE);
            }

            // Contacts show a smiley chosen by their index instead of a photo.
            FrescoLoader.load(viewHolder.dpIV, null, (BitmapDrawable) DrawableUtils.getSmiley(context, ((Contact) shareBase).getSmilyIndex()));
        } else if (shareBase instanceof User) {
            User user = (User) shareBase;
            // Invited users show a smiley, as contacts do, plus the invited icon; other users load
            // their image URL, with an initials drawable also passed to the loader.
            if ("INVITED".equals(user.getStatus())) {
                viewHolder.invitedIcon.setVisibility(View.VISIBLE);
                FrescoLoader.load(viewHolder.dpIV, null, (BitmapDrawable) DrawableUtils.getSmiley(context, user.getSmilyIndex()));
            } else {
                FrescoLoader.load(viewHolder.dpIV, UserUtils.getUserImageUrl(user, null), ImageUtil.getDrawableWithNameInitials(context, user));
            }
        } else if (shareBase instanceof Group) {
            // The group drawable may be a vector or a bitmap, and each kind is cast so that the
            // matching FrescoLoader overload is chosen, drawn centre-inside.
            if (DrawableUtils.getDrawableForGroup(context, (Group) shareBase) instanceof VectorDrawable) {
                FrescoLoader.load(viewHolder.dpIV, (VectorDrawable) DrawableUtils.getDrawableForGroup(context, (Group) shareBase), 0, ScalingUtils.ScaleType.CENTER_INSIDE);
            } else {
                FrescoLoader.load(viewHolder.dpIV, (BitmapDrawable) DrawableUtils.getDrawableForGroup(context, (Group) shareBase), 0, ScalingUtils.ScaleType.CENTER_INSIDE);
            }
        }

        // Position 0 always shows the RECENT header, which replaces the contact header when the
        // first row is a contact; later non-contact rows keep it hidden.
        if (pos == 0) {
            viewHolder.recentTV.setVisibility(View.VISIBLE);
            viewHolder.recentTV.setText("RECENT");
        } else if (!isImportedContact) {
            viewHolder.recentTV.setVisibility(View.GONE);
        }

        // The other-section header shows at otherTVPosition unless that is the last row; with 5
        // rows and otherTVPosition 4 it stays hidden.
        if (pos == otherTVPosition && pos < filteredItems.size() - 1) {
            viewHolder.otherTV.setVisibility(View.VISIBLE);
        } else {
            viewHolder.otherTV.setVisibility(View.GONE);
        }

        // The tag is set again on every call, so a recycled row keeps its holder.
        rowView.setTag(viewHolder);
        return rowView;
    }

    private void applyStyles(ViewHolder viewHolder) {
        StylesConfig.applyRegularLargeFont(viewHolder.titleTV);
        StylesConfig.applySmallFont(viewHolder.otherTV);
        StylesConfig.applySmallFont(viewHolder.recentTV);
    }

    class ViewHolder {
        SimpleDraweeView dpIV;
        TextView titleTV;
        TextView otherTV;
        TextView recentTV;
        ImageView checkIV;
        ImageView invitedIcon;
    }
}
