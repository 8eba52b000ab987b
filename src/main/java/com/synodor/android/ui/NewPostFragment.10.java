package com.synodor.android.ui;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.listeners.OnReceiveEmailIntegrations;
import com.synodor.android.listeners.AckPostPermissionListener;
import com.synodor.android.listeners.EnableSharingPermissionUpdate;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.listeners.OnReminderTimeListener;
import com.synodor.android.listeners.ShareBaseManagerCallback;
import com.synodor.android.managers.NoteManager;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.file.File;
import com.synodor.android.model.locationmodel.LocationModel;
import com.synodor.android.model.put.PutNote;
import com.synodor.android.model.resource.link.LinkSummaryResponse;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.poll.fragment.PollCreateFragment;
import com.synodor.android.poll.listener.UpdateShareBtnListner;
import com.synodor.android.ui.adapter.NewPostListAdapter;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.ui.widget.TaggedEditText;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageLoader;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UnitConversionUtils;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Compose screen for a new post. It holds recipients, message text, link preview, location, poll
 * and attachments, and tracks uploads through NoteManager.
 */
public class NewPostFragment extends ConvoBaseFragment implements FileSelectionManagerCallback,
		NetworkConnectivityListener, ShareBaseManagerCallback, GroupManagerListener, UpdateShareBtnListner,OnReminderTimeListener, AckPostPermissionListener, OnReceiveEmailIntegrations, EnableSharingPermissionUpdate {

	RelativeLayout linkResolutionLayout;
	SimpleDraweeView linkFavicon;
	TextView linkTitle, linkDescription;
	SimpleDraweeView linkThumbnail;
	ProgressBar linkSpinner;
	PollCreateFragment frag;
	LocationModel locationmodel;
	public String addressStr;
	public String latStr;
	public String lngStr;
	private Activity parentActivity;
	public Context context;
	private HorizontalScrollView imageCarouselNewPost;
	LinearLayout imageCarouselLayout;
	private NewPostListAdapter newPostListAdapter;
	private List<ShareBase> selectedToList;
	private boolean singleSelect = false;

	public ImageButton location_btn;

	private com.synodor.android.ui.widget.ImageButton attachBtn;
	private TextView filesCountTextView;
	private Button doneBtn;
	private boolean isSelecting = false;
	private boolean isLink;
	private TaggedEditText toEditText;
	private MultiAutoCompleteTextView messageBox;
	/**
	 * Fresh ids for each fragment instance, used to key uploaded files.
	 */
	private String noteId = UIUtils.generateUniqueId();
	NoteResponse noteResponse;
	private int linkId = 0;
	private List<ShareBase> tempSelectedToList;
	private EditText lastFocusedEditText = null;
	private NoteManager noteManager;
	private PutNote note;
	private String conversationUid = UIUtils.generateUniqueId();
	private List<File> files = new ArrayList<>();
	private List<ConvoFile> existingFiles = new ArrayList<>();
	private List<ConvoFile> oldexistingFiles = new ArrayList<>();
	private ScrollView newPostScrollView;
	private List<ShareBase> lockedSelectedToList;
	private boolean locationEditingisEanabled = true;
	private boolean isPollSelected = false;
	boolean isPostShared, isDraftCallSent, isFilesUpdated;
	public RelativeLayout location_container;
	private ConvoMain.Tab openedFromTab;

	public ConvoMain.Tab getOpenedFromTab() {
		return openedFromTab;
	}

	public void setOpenedFromTab(ConvoMain.Tab openedFromTab) {
		this.openedFromTab = openedFromTab;
	}

	private void closeFragment() {
		// Location fields are reset only after the post counts as shared; otherwise they stay for
		// the next open.
		if (isPostShared) {
			addressStr = "";
			latStr = "";
			lngStr = "";
			locationmodel = new LocationModel();
		}
		SoftKeyboard.hideKeyBoard(getActivity(), toEditText);
		SoftKeyboard.hideKeyBoard(getActivity(), messageBox);
		// Any failure while removing, including a failed cast, is caught and printed, so closing
		// never throws.
		try {
			((ConvoMain) getActivity()).removeFragmentFromTab(this, null, openedFromTab, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showKeyboard(EditText view) {
		showKeyboard(view, false);
	}

	public void showKeyboard(EditText view, boolean selected) {
		// The keyboard is shown only when attached to an activity. Selection is reset either way.
		if (parentActivity != null) {
			lastFocusedEditText = view;
			view.requestFocus();
			InputMethodManager mgr = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		}
		SoftKeyboard.resetSelection(view, selected);
	}

	void showSpinner() {
		linkSpinner.setVisibility(View.VISIBLE);
	}

	void showHideLinkLayout(boolean show) {

		if (show) {
			linkResolutionLayout.setVisibility(View.VISIBLE);
		} else {
			linkResolutionLayout.setVisibility(View.GONE);
		}
	}

	private void updateLinkThumbImage(Bitmap image) {
		this.linkThumbnail.setVisibility(View.VISIBLE);
		// Bitmaps under 70 px in both width and height get 15 dp padding and centre crop. Larger
		// ones keep the view's current scale type.
		if (image.getHeight() < 70 && image.getWidth() < 70) {
			int padding = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 15);
			linkThumbnail.setPadding(padding, padding, padding, padding);
			linkThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		this.linkThumbnail.setImageBitmap(image);
	}

	void setLinkResolutionData(LinkSummaryResponse linkSummary) {
		List<String> images = linkSummary.getImagesUrls();
		String imageUrl = "";
		// With no images, imageUrl stays empty, which the overload treats as no thumbnail.
		if (images.size() != 0)
			imageUrl = images.get(0);
		setLinkResolutionData(linkSummary.getFaviconUrl(), linkSummary.getTitle(), imageUrl,
				linkSummary.getPreviewText());
	}

	void setLinkResolutionData(String faviconUrl, String title, String imageUrl, String description) {
		linkSpinner.setVisibility(View.GONE);
		// All four arguments must be non-null. When all are empty, the error UI is shown instead
		// of a preview.
		if (faviconUrl.equals("") && description.equals("") && imageUrl.equals("") && title.equals("")) {
			setLinkResolutionErrorUI(title);
		} else {
			linkFavicon.setVisibility(View.VISIBLE);
			// The name default_favicon.png is loaded from the local favicon path, not fetched.
			if (!TextUtils.isEmpty(faviconUrl) && !faviconUrl.equals("default_favicon.png")) {
				ImageLoader.getInstance(getActivity(), getResources()).get(faviconUrl, linkFavicon);
			} else {
				FrescoLoader.load(linkFavicon, FileUtils.getFaviconIconPath("default_favicon.png"), ScalingUtils.ScaleType.FIT_CENTER);
			}
			messageBox.setHint("Write a comment...");
			messageBox.setAlwaysShowDropDownOnTop(true);
			location_btn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable_2.locationbtn_grey));
			locationEditingisEanabled = true;
			// While a link preview is shown, the location button is disabled and greyed, and the
			// location row is hidden.
			location_btn.setEnabled(false);
			location_container.setVisibility(View.GONE);
			if (!title.equals("")) {
				linkTitle.setVisibility(View.VISIBLE);
				linkTitle.setText(Html.fromHtml(title).toString());
			}
			if (!imageUrl.equals("")) {
				linkThumbnail.setVisibility(View.VISIBLE);
				FrescoLoader.load(linkThumbnail, imageUrl, ScalingUtils.ScaleType.CENTER_INSIDE);
			}
			if (!description.equals("")) {
				linkDescription.setVisibility(View.VISIBLE);
				linkDescription.setText(Html.fromHtml(description).toString());
			} else {
				linkDescription.setVisibility(View.GONE);
			}
		}
	}

	private void updateImageCarousel(ConvoFile file, boolean isForUpdate) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View carouselView = inflater.inflate(R.layout.image_carousel_element_new_post, null);

		final SimpleDraweeView croppedImage = carouselView.findViewById(R.id.carousel_image);
		// Every shown file joins existingFiles. For updates it is also recorded in
		// oldexistingFiles, which the remove handlers never touch, so that list keeps the starting
		// set.
		existingFiles.add(file);
		if (isForUpdate) {
			oldexistingFiles.add(file);
		}
		String thumbnailName = file.getThumbnailName();
		// A thumbnail loads only for images or playable video that have a thumbnail name.
		// Everything else falls to the document or generic-file branches.
		if (thumbnailName != null && (file.isPlayableVideo() || file.isImage())) {
			FrescoLoader.setScaledAttachmentThumbnailDimensions(getContext(), file.getHeight(), file.getWidth(),
					croppedImage);
			String thumbnailPath = FileUtils.getImageThumbnailPath(noteResponse.getResourceId(), thumbnailName,
					ResourceUtils.isLink(ResourceUtils.TYPE_NOTE), file.getAppInstanceId());
			Drawable thumbnailDrawable = DrawableUtils.getDefaultFileIconDrawable(getContext());
			FrescoLoader.load(croppedImage, thumbnailPath, thumbnailDrawable, 0, ScalingUtils.ScaleType.FIT_CENTER);
		} else if (file.isDocument()) {
			String fileName = file.getName();
			TextView file_name = (TextView) carouselView.findViewById(R.id.file_name_image_carousel);
			file_name.setVisibility(View.VISIBLE);
			file_name.setText(" " + fileName);
			FrescoLoader.setScaledAttachmentThumbnailDimensions(getContext(), file.getHeight(), file.getWidth(),
					croppedImage);
			String filePath;
			filePath = FileUtils.getImageThumbnailPath(noteResponse.getResourceId(), thumbnailName,
					ResourceUtils.isLink(ResourceUtils.TYPE_NOTE), file.getAppInstanceId());
			// With no thumbnail path, the document shows its type icon instead.
			if (filePath == null || filePath.equalsIgnoreCase(""))
				FrescoLoader.loadFileIcon(file.getType(), getContext(), null, null, croppedImage, file.getFileFormat(),
						null, null, file.isMobilePreviewAvailable());
			else {
				Drawable thumbnailDrawable = DrawableUtils.getDefaultFileIconDrawable(getContext());
				FrescoLoader.load(croppedImage, filePath, thumbnailDrawable, 0, ScalingUtils.ScaleType.FIT_CENTER);
			}

		} else {
			// Generic files get a fixed 80 dp wide bordered box with 20 dp padding around the type
			// icon.
			String fileName = file.getName();
			int padding = (int) UnitConversionUtils.dipToPixels(parentActivity, 20);
			croppedImage.setPadding(padding, padding, padding, padding);
			croppedImage.getLayoutParams().width = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 80);
			croppedImage.setBackgroundResource(R.drawable_2.image_carousel_file_container_border);
			TextView file_name = (TextView) carouselView.findViewById(R.id.file_name_image_carousel);
			file_name.setVisibility(View.VISIBLE);
			file_name.setText(" " + fileName);
			FrescoLoader.loadFileIcon(file.getType(), getContext(), null, null, croppedImage, file.getFileFormat(),
					null, null, file.isMobilePreviewAvailable());
		}

		imageCarouselLayout.addView(carouselView);
		carouselView.findViewById(R.id.cross_btn_clickable).setOnClickListener(v -> {

			((LinearLayout) carouselView.getParent()).removeView(carouselView);
			updateShareBtnEnable();
			updateForLink(isLink);
			existingFiles.remove(file);
			adjustAckBar();
			isFilesUpdated = true;

		});

		carouselView.findViewById(R.id.crossbtn).setOnClickListener(v -> {

			((LinearLayout) carouselView.getParent()).removeView(carouselView);
			updateShareBtnEnable();
			updateForLink(isLink);
			existingFiles.remove(file);
			adjustAckBar();
			isFilesUpdated = true;

		});

		// Posted so the scroll runs after the new view is laid out. Existing files scroll the
		// carousel to the start; new files, below, scroll it to the end.
		imageCarouselLayout.post(() -> imageCarouselNewPost.smoothScrollTo(0, 0));

		newPostScrollView.postDelayed(() -> {
		}, 300);

		// After 400 ms, scrolls the page to the bottom of its content and moves the caret to the
		// end of the message.
		newPostScrollView.postDelayed(() -> {
			newPostScrollView.smoothScrollTo(0, newPostScrollView.getChildAt(0).getMeasuredHeight());
			messageBox.setSelection(messageBox.getText().length());
		}, 400);
		updateForLink(isLink);
	}

	private void updateImageCarousel(File file, boolean replace) {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View carouselView = inflater.inflate(R.layout.image_carousel_element_new_post, null);

		final SimpleDraweeView croppedImage = carouselView.findViewById(R.id.carousel_image);
		// Read before any list change; onFileUpdated only calls the replace path for files still
		// in the list, so the index is never -1 there.
		int index = files.indexOf(file);
		if ((file.isPlayableVideo() && file.getThumbnailImage() != null && file.getHeight() > 0)
				|| (file.isImageFile() && !file.isBoxFile() && file.getHeight() > 0)) {
			FrescoLoader.setScaledAttachmentThumbnail(getContext(), file, croppedImage);
			MixPanelEventSender.sendResourceAttachedEvent();

		} else {
			String fileName = file.getName();
			int padding = (int) UnitConversionUtils.dipToPixels(parentActivity, 20);
			croppedImage.setPadding(padding, padding, padding, padding);
			croppedImage.getLayoutParams().width = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 80);
			croppedImage.setBackgroundResource(R.drawable_2.image_carousel_file_container_border);
			TextView file_name = (TextView) carouselView.findViewById(R.id.file_name_image_carousel);
			file_name.setVisibility(View.VISIBLE);
			file_name.setText(fileName);
			FrescoLoader.loadFileIcon(file.getType(), getContext(), null, null, croppedImage, file.getFileFormat(),
					null, null, file.isMobilePreviewAvailable());
			MixPanelEventSender.sendResourceAttachedEvent();
		}

		if (replace) {
			// Swap the existing carousel entry of this file for the freshly built one
			int size = files.size();
			// Assumes the carousel ends with the views for the new files, in the same order as the
			// list, after any existing-file views. Example: 2 existing views plus 3 new files
			// gives 5 children, so the file at index 1 sits at slot 5 - 3 + 1 = 3.
			int slotNumber = imageCarouselLayout.getChildCount() - size + index;
			View fileIcon = imageCarouselLayout.getChildAt(slotNumber);
			// The new view goes in first and the old one is then removed by reference, so the slot
			// index stays correct and the order is kept.
			imageCarouselLayout.addView(carouselView, slotNumber);
			imageCarouselLayout.removeView(fileIcon);
		} else {
			imageCarouselLayout.addView(carouselView);
		}
		carouselView.findViewById(R.id.cross_btn_clickable).setOnClickListener(v -> {

			((LinearLayout) carouselView.getParent()).removeView(carouselView);
			files.remove(file);
			// The second argument is true only when this was the last new file.
			noteManager.abortFileUpload(file, (files.size() == 0));
			updateShareBtnEnable();
			updateForLink(isLink);
			adjustAckBar();

		});

		carouselView.findViewById(R.id.crossbtn).setOnClickListener(v -> {

			((LinearLayout) carouselView.getParent()).removeView(carouselView);
			files.remove(file);
			noteManager.abortFileUpload(file, (files.size() == 0));
			// With a poll selected, the share button is not updated here.
			if(!isPollSelected){
				updateShareBtnEnable();
			}
			updateForLink(isLink);
			adjustAckBar();

		});
		imageCarouselLayout.post(() -> imageCarouselNewPost.smoothScrollTo(imageCarouselLayout.getMeasuredWidth(), 0));
		// The 300 ms and 400 ms runs both place the caret at the end. The later one also scrolls
		// the page down.
		newPostScrollView.postDelayed(() -> messageBox.setSelection(messageBox.getText().length()), 300);
		newPostScrollView.postDelayed(() -> {
			newPostScrollView.smoothScrollTo(0, newPostScrollView.getChildAt(0).getMeasuredHeight());
			messageBox.setSelection(messageBox.getText().length());
		}, 400);
		updateForLink(isLink);
	}

	@Override
	public void onFileUpdated(File file) {
		// Updates for files the user has already removed are ignored, so a closed carousel entry
		// is not rebuilt.
		if (parentActivity != null && files.contains(file))
			UIUtils.safeRunOnUiThread(parentActivity, () -> updateImageCarousel(file, true));
	}

	@Override
	public void onFileSelected(File file) {
		// Only newly selected files count toward the limit. At 30 files the next one is refused
		// with the limit dialog.
		if (files.size() < 30) {
			addFileInNote(file);
			isFilesUpdated = true;
		} else
			showFileLimitDialog();
	}

	private void addFileInNote(File file) {
		isPostShared = false;
		// A file with no name is neither added nor uploaded; the user only sees the error dialog.
		if (file.getName() == null || file.getName().isEmpty()) {
			showErrorDialog();
		} else {
			files.add(file);
			adjustAckBar();
			if (isPollSelected) {
				// Poll attachments are keyed to the poll item, not the note or link ids.
				String itemId = "pol-" + frag.poll_Item_ID;
				file.setItemId(itemId);
				file.setResourceId(itemId);
				file.setAppInstanceId(ResourceUtils.TYPE_TEXT_POLL);
			} else {
				// Link posts use the numeric link id as item id, and their files also carry the
				// conversation uid.
				String itemId = isLink ? Integer.toString(linkId) : noteId;
				file.setItemId(itemId);
				if (isLink) {
					file.setConversationUid(conversationUid);
				}
				file.setResourceId(itemId);
				file.setAppInstanceId(isLink ? ResourceUtils.TYPE_LINK : ResourceUtils.TYPE_NOTE);
			}
			// The upload starts before the carousel entry exists; the view work goes through
			// safeRunOnUiThread.
			noteManager.uploadFile(file);
			UIUtils.safeRunOnUiThread(parentActivity, () -> {
				updateImageCarousel(file, false);
				if(!isPollSelected){
					updateShareBtnEnable();
				}

			});

		}
	}

	private AlertDialog fileErrorDialog;

	private void showErrorDialog() {

		// Built once and reused on later errors.
		if (fileErrorDialog == null) {
			final String[] buttons = { "OK" };

			fileErrorDialog = DialogsUtil.buildAlertDialog(getContext(),
					"Unable to attach file from this location because the file information is protected",
					"Oops! unable to attach file",
					new DialogsUtil.DialogButtons(buttons[0], null, null) {
						@Override
						public void onClick(DialogInterface arg0, int which) {
							arg0.dismiss();
						}
					});
		}

		fileErrorDialog.show();
		// Dialog buttons exist only after show(), so the colour is set afterwards.
		fileErrorDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ThemeUtil.getTextColor(getActivity()));
	}

	@Override
	public void onFilesLimitReached() {
		showFileLimitDialog();
	}

	private void updateAttachButton() {
		if (hasFiles()) {

			attachBtn.setSelected(true);

		} else {

			attachBtn.setSelected(false);

		}

	}

	private boolean hasFiles() {
		// Either new or existing files count as having files.
		return ((files != null && files.size() > 0) || (existingFiles != null && existingFiles.size() > 0));
	}

	private void updateFilesCountTextView() {
		if (hasFiles()) {
			// The count shows new files only, so a post with only existing files reads 0.
			filesCountTextView.setText(Integer.toString(files.size()));
		} else {
			filesCountTextView.setText("");
		}
	}

	private void updateDoneButtonEnable() {
		doneBtn.setEnabled(newPostListAdapter.getCheckedItems().size() > 0);
		ShareBtnEnable();
	}

	@Override
	public void onBackPressed() {
		// singleSelect acts as forceClose, so back from single-select mode skips the restore
		// branch.
		cancel(singleSelect);
	}

	public void cancel() {
		cancel(false);
	}

	public void cancel(boolean forceClose) {
		// While picking recipients, cancel restores the earlier tags. Items from
		// tempSelectedToList are re-added unless still checked, and locked ones stay locked.
		if (isSelecting && !forceClose) {
			singleSelect = false;
			toEditText.clearSelected();
			toEditText.setText("");
			newPostListAdapter.setAllChecked(false);
			selectedToList = new ArrayList<>();
			for (ShareBase item : tempSelectedToList) {
				if (!newPostListAdapter.isChecked(item)) {
					addTag(item, lockedSelectedToList.contains(item));
				}
			}
			updateToSelectedTextView();
			updateOnSelectingVisibility(false);
		} else {
			// Checked in order: poll, then draft (server draft flag 1 or a draft call already
			// sent), then any non-empty note, then an empty one.
			if (isPollSelected) {

				discardPoll();

			} else if (!isEmptyNote()
					&& ((noteResponse != null && noteResponse.getItem() != null && noteResponse.getItem().getDraft() == 1)
							|| isDraftCallSent)) {
				if (isDataChanged()) {
					// Marking the post shared makes closeFragment clear the location fields.
					isPostShared = true;
					note.setDraftUpdated(true);
					draftCall(true);
				} else {
					isPostShared = true;
					closeFragment();

				}
			} else if (!isEmptyNote()) {
				cancelConfirm();
			} else {
				cancelNewPost();
			}
		}
	}


}
