package com.synodor.android.ui;
import android.widget.ImageButton;
import androidx.core.content.ContextCompat;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.listeners.OnReceiveEmailIntegrations;
import com.synodor.android.listeners.AckPostPermissionListener;
import com.synodor.android.listeners.EnableSharingPermissionUpdate;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.listeners.OnReminderTimeListener;
import com.synodor.android.listeners.ShareBaseManagerCallback;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.poll.listener.UpdateShareBtnListner;
import com.synodor.android.ui.adapter.NewPostListAdapter;
import com.synodor.xmpp.listeners.GroupManagerListener;

/**
 * Handles the location-sharing button state: checks whether the selected groups
 * allow automatic location sharing and whether the current user administers them,
 * then updates the location button icon and click state to match.
 */
public class NewPostFragment extends ConvoBaseFragment implements FileSelectionManagerCallback, NetworkConnectivityListener, ShareBaseManagerCallback, GroupManagerListener, UpdateShareBtnListner, OnReminderTimeListener, AckPostPermissionListener, OnReceiveEmailIntegrations,EnableSharingPermissionUpdate {

    private NewPostListAdapter newPostListAdapter;
    public boolean locationisShown = false;
    private boolean isAutoLocationShareEnable = false;
    private boolean isAdmin = false;
    private boolean locationEditingisEanabled = true;

    public ImageButton location_btn;
    NoteResponse noteResponse;

    public void checkIfAdminOfGroup() {
        // Both flags are reset on every call so deselected groups stop counting.
        isAutoLocationShareEnable = false;
        isAdmin = false;
        for (int i = 0; i < newPostListAdapter.getCheckedItems().size(); i++) {
            // Only items with share type 1 are cast to Group and checked; other share types never
            // change the flags.
            if (((ShareBase) newPostListAdapter.getCheckedItems().get(i)).getShareType() == 1) {

                if (((Group) newPostListAdapter.getCheckedItems().get(i)).getAuto_share_location()) {
                    isAutoLocationShareEnable = true;


                    if (((Group) newPostListAdapter.getCheckedItems().get(i)).isAdmin() && ((Group) newPostListAdapter.getCheckedItems().get(i)).getAuto_share_location()) {
                        isAdmin = true;
                        locationEditingisEanabled = true;
                    } else {

                        locationEditingisEanabled = true;
                        isAdmin = false;
                        // Stops at the first auto-sharing group the user does not administer, so
                        // isAdmin ends false if any such group is selected, while
                        // isAutoLocationShareEnable stays true.
                        break;

                    }
                }

            }
        }

    }

    public boolean isCreatoroFPost() {
        if (noteResponse != null) {
            // User ids are compared ignoring case.
            return noteResponse.getItem().getCreatedBy().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId());
        }
        return false;
    }

    private void updateLocationShare() {
        // The flags are recomputed first because the icon choice below reads them.
        checkIfAdminOfGroup();
        if (isAdmin && isAutoLocationShareEnable && locationisShown && locationEditingisEanabled) {
            location_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable_2.location_icon));
        } else if (isAutoLocationShareEnable) {
            // Auto-sharing is on but the full enabling condition failed, so the disabled icon is
            // shown.
            location_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable_2.location_disable));
        } else if (locationisShown && !isAutoLocationShareEnable) {
            // If none of the three branches match, the icon is left as it was.
            location_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable_2.location_icon));
        }
        // Clicks the button programmatically only for a new post (no noteResponse) with location
        // shown and no auto-sharing group selected.
        if (noteResponse==null&&!isAutoLocationShareEnable&&locationisShown) {
            location_btn.callOnClick();
        }
    }
}
