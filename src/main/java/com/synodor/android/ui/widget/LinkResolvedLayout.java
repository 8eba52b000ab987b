/*
 * A link preview card. init inflates the card layout into this view and caches its child views,
 * and setData later fills them from a ResolvedLink. setData hides the progress spinner and chooses
 * favicon and thumbnail URLs, from either converted local paths or original URLs. It then shows or
 * hides the title, thumbnail, description and source according to which values are present. A
 * non-default favicon goes through ImageLoader, which is given the activity from
 * setFragmentActivity, so that setter should run before setData.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.synodor.android.R;
import com.synodor.android.model.comments.ResolvedLink;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class LinkResolvedLayout extends RelativeLayout {
    private TextView titleTV;
    private SimpleDraweeView faviconIV;
    private SimpleDraweeView thumbnailIV;
    private TextView descriptionTV;
    private TextView source;
    private View spinner;
    /**
     * Passed to ImageLoader.getInstance only when a non-default favicon is loaded; it stays null
     * until setFragmentActivity is called.
     */
    private FragmentActivity fragmentActivity;

    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    public LinkResolvedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LinkResolvedLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * With attachToRoot true the returned root is this layout, so the lookups below search its
     * newly inflated children; setData relies on every view cached here.
     */
    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.link_resolution_layout, this, true);
        titleTV = root.findViewById(R.id.link_title);
        faviconIV = root.findViewById(R.id.link_favicon);
        thumbnailIV = root.findViewById(R.id.link_thumbnail);
        descriptionTV = root.findViewById(R.id.link_description);
        source = root.findViewById(R.id.source);
        spinner = root.findViewById(android.R.id.progress);


    }

    public void setData(ResolvedLink resolvedLink) {
        // Hidden first, even when the link turns out to have nothing to show.
        spinner.setVisibility(View.GONE);
        String faviconUrl = "";
        // A converted flag of exactly "1" turns the stored icon name into a local path; any other
        // value falls back to the original favicon URL.
        if(resolvedLink != null && resolvedLink.getFaviconConverted() != null && resolvedLink.getFaviconConverted().equals("1")) {
            faviconUrl = FileUtils.getFaviconIconPath(resolvedLink.getIcon());
        } else {
            faviconUrl = resolvedLink.getOriginalFaviconUrl();
        }

        String imageUrl = "";

        // Same choice for the thumbnail, but imageUrl stays empty when neither a converted image
        // nor an original URL exists.
        if (resolvedLink.getThumbnailConverted() != null && resolvedLink.getThumbnailConverted().equals("1")) {
            imageUrl = FileUtils.getLinkThumbnailPath(resolvedLink.getPreviewImage(), -1, false, null);
        } else if (resolvedLink.getOriginalThumbnailUrl() != null) {
            imageUrl = resolvedLink.getOriginalThumbnailUrl();
        }

        String previewText = resolvedLink.getPreviewText();
        String title = resolvedLink.getTitle();

        // When all four values are empty, no view besides the spinner is touched, so each keeps
        // whatever an earlier call set.
        if(TextUtils.isEmpty(faviconUrl) && TextUtils.isEmpty(previewText) && TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(title)) {
            // Nothing to display for this link
        } else {
            faviconIV.setVisibility(View.VISIBLE);
            // An empty URL and the bare default file name both load the bundled default favicon
            // through Fresco, scaled with FIT_CENTER.
            if(TextUtils.isEmpty(faviconUrl) || faviconUrl.equals(("default_favicon.png"))){
                final String path = FileUtils.getFaviconIconPath("default_favicon.png");
                FrescoLoader.load(faviconIV, path,ScalingUtils.ScaleType.FIT_CENTER);
            } else {
                ImageLoader.getInstance(fragmentActivity, getResources()).get(faviconUrl, faviconIV);
            }
            if(!TextUtils.isEmpty(title)) {
                titleTV.setVisibility(View.VISIBLE);
                // Html.fromHtml strips markup and decodes entities, and toString drops the spans,
                // so only plain text is shown.
                titleTV.setText(Html.fromHtml(title).toString());
            } else {
                // An empty title only clears the text; the view's visibility is left as it was.
                titleTV.setText("");
            }

            if(!TextUtils.isEmpty(imageUrl)) {
                thumbnailIV.setVisibility(View.VISIBLE);
                FrescoLoader.load(thumbnailIV, imageUrl, ScalingUtils.ScaleType.CENTER_CROP);
            } else {
                thumbnailIV.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(previewText)) {
                descriptionTV.setVisibility(View.VISIBLE);
                descriptionTV.setText(Html.fromHtml(previewText).toString());
            } else {
                descriptionTV.setVisibility(View.GONE);
            }
            String src = resolvedLink.getSourceTrimmed();
            if(!TextUtils.isEmpty(src)) {
                source.setVisibility(View.VISIBLE);
                source.setText(src);
            } else {
                this.source.setVisibility(View.GONE);
            }
        }
    }
}
