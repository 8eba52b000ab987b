/*
 * Lists PinnedContent items, highest id first, with one row each. getView obtains a ViewHolder and
 * calls fillData, which shows the user's picture and the item's name, adds a favicon for web
 * items, and stores the row's link on the row view under R.id.tag_pin_url. The click listener made
 * in the ViewHolder constructor reads that tag back. A link holding "grp-" applies a group filter
 * when that group is known; any other valid link goes to UrlUtils.handleLink.
 */
package com.synodor.android.ui.feed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.model.share.group.PinnedContent;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.ImageLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.UrlUtils;
import com.synodor.android.util.UserUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PinnedContentAdapter extends BaseAdapter {
	
	private Context context;
	private List<PinnedContent> pinnedContents;

	public PinnedContentAdapter(Context context,List<PinnedContent> pinnedContents) {
		this.context = context;
		// The caller's list is sorted in place, so the caller sees the new order too. A null list
		// is kept as it is, and getCount then reports 0, so getItem is never reached.
		if(pinnedContents!=null)
			Collections.sort(pinnedContents, new Comparator<PinnedContent>() {
				
				@Override
				public int compare(PinnedContent lhs, PinnedContent rhs) {
					// The arguments are swapped to give descending order: ids 3, 7, 5 become 7, 5,
					// 3.
					return Integer.valueOf(rhs.getId()).compareTo(Integer.valueOf(lhs.getId()));
				}
			});
		this.pinnedContents = pinnedContents;
	}

	@Override
	public int getCount() {
		return pinnedContents==null?0:pinnedContents.size();
	}

	@Override
	public Object getItem(int position) {
		return pinnedContents.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null; 
		// A recycled row is reused only when its plain tag holds a ViewHolder. Any other view,
		// including one with no tag, is replaced by a newly inflated row.
		if(convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
			holder = ViewHolder.create(context,parent);
			convertView = holder.root;
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.fillData((PinnedContent)getItem(position));
		return convertView;
	}
	
	static public class ViewHolder {
		public final TextView pinnedContentTV;
		public final SimpleDraweeView favIconDraweeView;
		public final SimpleDraweeView dpDraweeView;
		public final View root;
		private Context context;
		
		private ViewHolder(Context context,View root) {
			this.context = context;
			this.root = root;
			dpDraweeView = root.findViewById(R.id.dp_iv);
			favIconDraweeView = root.findViewById(R.id.fav_icon_iv);
			pinnedContentTV = root.findViewById(R.id.pinned_content_tv);
			root.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String url = (String) v.getTag(R.id.tag_pin_url);
					// A null tag, from a row that was neither WEB nor WELRELOR, fails this check, so
					// the click does nothing.
					if(!TextUtils.isEmpty(url) && HtmlParserUtil.isValidUrl(url)){
						if(url.contains("grp-")){
							// Keeps the text after the first "grp", restores the prefix, then cuts
							// at the first "%". For .../grp-12%20x, the split gives "-12%20x", the
							// prefix makes "grp-12%20x", and the cut leaves "grp-12". That value
							// is then looked up as a group id.
							url = "grp" + url.split("grp")[1];
							url = url.split("%")[0];
							if(ConvoInstanceFactory.getInstance(context).getGroupManager().getGroupFromId(url)!=null)
								ConvoMain.applyFilter(ConvoInstanceFactory.getInstance(context).getGroupManager().getGroupFromId(url));
						}else {
							UrlUtils.handleLink(context, UrlUtils.getConvoSchemedWelrelorLink(url));
						}
					}
				}
			  });
		}

		public static ViewHolder create(Context context,ViewGroup parent) {
			View root = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.group_pinned_content, parent,false);
			return new ViewHolder(context, root);
		}
		public void fillData(PinnedContent c) {
			
			User user = c.getUser();
			String url = null;
			// With a user, the name-initials image stands in while the profile image loads.
			// Without one, a default image URL is loaded.
			if(user!=null) {
				dpDraweeView.setTag(R.id.tag_user,user);
				BitmapDrawable defaultImg = ImageUtil.getDrawableWithNameInitials(context, user);
				FrescoLoader.load(dpDraweeView, user.getProfileImageUrl(), defaultImg,1);
			}
			else {
				FrescoLoader.load(dpDraweeView, UserUtils.getUserDefaultImageUrl(false), null,1);
			}

			
			pinnedContentTV.setText(c.getResourceName());
			if("WEB".equals(c.getType()) && !TextUtils.isEmpty(c.getUrl())){
				favIconDraweeView.setVisibility(View.VISIBLE);
				
				ImageLoader 		imageLoader = ImageLoader.getInstance(ConvoMain.context,ConvoMain.context.getResources());
				imageLoader.get(UrlUtils.getFaviconUrl(c.getUrl()), favIconDraweeView, context.getResources().getDrawable(R.drawable.link));
				url = c.getUrl();
			}
			if("WELRELOR".equals(c.getType())){
				url = c.getUrl()==null?UrlUtils.getWelrelorLinkForPost(c.getResourceId(),c.getResourceType(),c.getResourceName()):c.getUrl().replace("links.app", "links").replace("http://", "https://");
				favIconDraweeView.setVisibility(View.GONE);
			}
			// This is set on every fill, null included, so a reused row never keeps the previous
			// item's link.
			root.setTag(R.id.tag_pin_url, url);
		}
		
	}

}
