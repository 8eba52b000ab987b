/*
 * Shows the screen for picking group members and post creators, for a new group or for an existing
 * group's settings. It hosts a child fragment that lists contacts, passes it the group's current
 * members, creators and invites, and listens to its selection count. That count, together with
 * several static flags, decides which of the skip, add-members, invite and done buttons show. The
 * static flags are shared with the adapter, settings and creation fragments and survive across
 * instances. For a new group with members unable to post, creators come first. The add-members
 * button then moves to page 1 for members, and back returns to page 0. Results and cancellations
 * go out through a callback that must be set before any button is pressed.
 */
package com.synodor.android.ui.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.model.group.CreateGroupRequest;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.GroupDetail;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;

import java.util.Map;

public class AddMembersFragment extends ConvoBaseFragment {

    private static final String TAG = "AddMembersFragment";
    /**
     * Static, so it is shared by all instances. Setting it through setGroupDetail affects any
     * instance, and it is cleared whenever the fragment becomes visible.
     */
    public static GroupDetail groupDetail;
    /**
     * True while the creators stage is showing. It is set to false by the add-members, invite and
     * admin paths and reset to true when back returns from page 1.
     */
    public static boolean isAddRemovePostCreator = true;
    public static boolean isEditingPostCreator;
    public static boolean allMembersInvited;
    private View titleBar;
    private TextView titleTV;
    private Button skipBtn;
    private Button addmembers_btn;
    private Button done_btn;
    private Button inviteBtn;
    private boolean inviteTogroup = false;
    private Activity parentActivity;
    private FragmentCallback fragmentCallback;
    private FragmentCallback fragmentCallbackInternal;
    private ImageButton backBtn;
    private CreateGroupRequest createGroupRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_group_add_members_fragment, container, false);
        if (v != null) {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null)
                parent.removeView(v);
        }
        try {
            v = inflater.inflate(R.layout.create_group_add_members_fragment, container, false);
        } catch (InflateException e) {
        }
        // Widgets are wired only after the view exists, because the child fragment is looked up
        // through this fragment's child manager.
        initUiWidgetsAndListeners(v);
        return v;
    }

    private void initUiWidgetsAndListeners(View v) {

        titleBar = v.findViewById(R.id.title_bar);
        titleTV = v.findViewById(R.id.title_tv);
        skipBtn = v.findViewById(R.id.skip_btn);
        // The skip button is offered only for a new group. The blocks below are applied in order,
        // and later ones override visibility set by earlier ones.
        skipBtn.setVisibility((groupDetail != null) ? View.GONE : View.VISIBLE);
        addmembers_btn = v.findViewById(R.id.add_members_btn);
        done_btn = v.findViewById(R.id.done_btn);
        addmembers_btn.setVisibility(View.GONE);
        inviteBtn = v.findViewById(R.id.invite_btn);
        inviteBtn.setVisibility(View.GONE);
        inviteBtn.setEnabled(false);
        backBtn = v.findViewById(R.id.back_btn);
        isEditingPostCreator = false;
        // Leftover creator selections in the shared adapter set mean the user can already invite,
        // so skip is replaced by an enabled invite button.
        if (AddMemberAdapter.selectedPostCreators.size() > 0) {
            skipBtn.setVisibility(View.GONE);
            inviteBtn.setVisibility(View.VISIBLE);
            inviteBtn.setEnabled(true);
        }
        // Creators stage of a new group whose members cannot post: the user must go on to members
        // through the add-members button.
        if (isAddRemovePostCreator && createGroupRequest != null && createGroupRequest.getMembers_can_post() == 0) {
            titleTV.setText("Add Post creators");
            addmembers_btn.setVisibility(View.VISIBLE);
            skipBtn.setVisibility(View.GONE);
            inviteBtn.setVisibility(View.GONE);
        }

        if (isAddRemovePostCreator && allMembersInvited) {
            titleTV.setText("Add Post creators");
            inviteBtn.setText("Finish");
            inviteBtn.setEnabled(true);
            addmembers_btn.setVisibility(View.GONE);
            skipBtn.setVisibility(View.GONE);
            inviteBtn.setVisibility(View.VISIBLE);
        }
        // An admin editing an existing group gets only the done button. Clearing
        // isAddRemovePostCreator makes later selection updates follow the members branch.
        if (groupDetail != null && groupDetail.isAdmin() && isAddRemovePostCreator && !inviteTogroup) {
            titleTV.setText("Add/Remove Post creators");
            addmembers_btn.setVisibility(View.GONE);
            skipBtn.setVisibility(View.GONE);
            inviteBtn.setVisibility(View.GONE);
            done_btn.setVisibility(View.VISIBLE);
            isEditingPostCreator = true;
            isAddRemovePostCreator = false;
        }
        // A members-only invite starts with invite disabled until something is selected.
        if (GroupSettingsFragment.isInvitingMembersOnly) {
            titleTV.setText("Add Members");
            inviteBtn.setVisibility(View.VISIBLE);
            inviteBtn.setEnabled(false);
        }
        addmembers_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAddRemovePostCreator = false;
                titleTV.setText("Add Members");
                inviteBtn.setVisibility(View.VISIBLE);
                addmembers_btn.setVisibility(View.GONE);
                if (AddMemberAdapter.selectedPostCreators.size() > 0) {
                    skipBtn.setVisibility(View.GONE);
                    inviteBtn.setVisibility(View.VISIBLE);
                }
                // Moves to page 1, the members stage, which onBackPressed uses to step back
                // instead of cancelling.
                pageNO++;
                CreateGroupFragment.reloadAdapter();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Relays the child fragment's results and cancellations outward, naming this fragment as
        // the source and forcing the last flag to false. goToFeed is ignored.
        fragmentCallbackInternal = new FragmentCallback() {
            @Override
            public void onFragmentResult(Fragment fragment, Object result, Object extra, boolean doFinish, boolean result1) {
                fragmentCallback.onFragmentResult(AddMembersFragment.this, result, extra, doFinish, false);
            }

            @Override
            public void onFragmentCancelled(Fragment fragment, boolean doFinish) {
                fragmentCallback.onFragmentCancelled(AddMembersFragment.this, false);

            }

            @Override
            public void goToFeed() {

            }
        };

        // Cast without a check, so the layout must contain this child fragment. The settings and
        // the existing member, creator and invite sets are passed before loadContacts, and
        // updateUi runs last.
        final AddMembersMainFragment addMembersMainFragment = (AddMembersMainFragment) getChildFragmentManager().findFragmentById(R.id.add_members_main_fragment);

        addMembersMainFragment.setMixPanelEventVia("Group Newsfeed");
        addMembersMainFragment.setListUsers(true);
        addMembersMainFragment.setIsNetworkInvite(false);
        addMembersMainFragment.setGroupDetail(groupDetail);
        addMembersMainFragment.setSelectionListener(new AddMembersMainFragment.SelectionListener() {
            @Override
            public void onItemsSelectionUpdated(ShareBase sb, int totalNoOfSelections) {
                // In the creators stage any selection change hides skip and, unless everyone is
                // already invited, swaps invite for add-members.
                if (isAddRemovePostCreator) {
                    skipBtn.setVisibility(View.GONE);
                    if (!allMembersInvited) {
                        inviteBtn.setVisibility(View.GONE);
                        addmembers_btn.setVisibility(View.VISIBLE);
                    }
                } else {
                    // In the members stage invite is enabled only with at least one selection. For
                    // a new group a count of 0 brings back skip and hides invite, and a count of 2
                    // does the reverse.
                    inviteBtn.setEnabled(totalNoOfSelections > 0);
                    if (groupDetail == null) {
                        if (totalNoOfSelections > 0) {
                            inviteBtn.setVisibility(View.VISIBLE);
                            skipBtn.setVisibility(View.GONE);
                        } else {
                            inviteBtn.setVisibility(View.GONE);
                            skipBtn.setVisibility(View.VISIBLE);

                        }
                    }
                }
            }
        });


        if (groupDetail != null) {
            addMembersMainFragment.setAlreadyMembersMap(groupDetail.getGroupMembersMap());
            addMembersMainFragment.setAlreadyCretorMap(groupDetail.getPostCreators());
            Map<String, ShareBase> groupInvitedMap = groupDetail.getGroupInvitedMap();
            if (groupInvitedMap != null) {
                addMembersMainFragment.setAlreadyInvitedEmails(groupInvitedMap.keySet());
            }
        }
        addMembersMainFragment.loadContacts();
        addMembersMainFragment.setFragmentCallback(fragmentCallbackInternal);

        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] selction = new String[]{"Add members", "Yes"};
                AlertDialog dialog = DialogsUtil.buildAlertDialog(getContext(), "Are you sure you want to create this group without adding anyone?", "Convo",
                        new DialogsUtil.DialogButtons(selction[1], null, selction[0]) {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Only a which value of 1 reports a finished, empty result. The
                                // dialog is dismissed for every button.
                                if (which == 1) {
                                    fragmentCallback.onFragmentResult(AddMembersFragment.this, null, null, true, false);
                                }
                                DialogsUtil.dismissDialog(dialog);

                            }
                        });
                DialogsUtil.showDialog(dialog);
                // Must come after showDialog, since the dialog's buttons are read only after it is
                // shown.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ThemeUtil.getTextColor(getActivity()));
            }
        });
        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAddRemovePostCreator = false;
                // Sends the selected emails as the result and the child's members-can-post value
                // as the extra, then empties the shared creator selection so a later screen starts
                // fresh.
                fragmentCallback.onFragmentResult(AddMembersFragment.this, addMembersMainFragment.getSelectedEmails(), addMembersMainFragment.getmemberscanPost(), true, false);
                AddMemberAdapter.selectedPostCreators.clear();
            }
        });
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable from the admin block, which requires groupDetail to be non-null.
                // Copies the child's allowed posters into the static group before saving and asks
                // settings to reload.
                isEditingPostCreator = true;
                GroupSettingsFragment.reloadGroupDetail = true;
                groupDetail.setMembers_allowed_to_post(addMembersMainFragment.getGroupDetail().getMembers_allowed_to_post());
                ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().togglePrivacyAndPermissionsSettings(groupDetail, 8);
                GroupSettingsFragment.reloadGroupDetail = true;
                finish();
            }
        });


        applyStyles();
        addMembersMainFragment.updateUi();
    }

    private void applyStyles() {
        StylesConfig.applyHeaderBarColor(titleBar);
        StylesConfig.applyHeaderStyle(titleTV);
        StylesConfig.applyHeaderButtonsStyle(skipBtn);
        StylesConfig.applyRegularFont(inviteBtn);
    }

    public void setGroupDetail(GroupDetail groupDetail) {
        // Writes the shared static field, not a per-instance copy.
        AddMembersFragment.groupDetail = null;
        AddMembersFragment.groupDetail = groupDetail;
    }

    public void inviteTogroup(boolean invite) {
        inviteTogroup = invite;
    }

    @Override
    public boolean isInAppUiAllowed() {
        return false;
    }

    @Override
    public boolean isBottomBarAllowed() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        parentActivity = null;
    }

    public void setFragmentCallback(FragmentCallback callback) {
        fragmentCallback = callback;
    }

    int pageNO = 0;

    @Override
    public void onBackPressed() {

        // Settings are not reloaded when leaving this way.
        GroupSettingsFragment.reloadGroupDetail = false;
        super.onBackPressed();
        // From page 1 the user returns to the creators stage with an empty selection. From page 0
        // the screen reports a cancellation.
        if (pageNO == 1) {
            pageNO--;
            isAddRemovePostCreator = true;
            AddMemberAdapter.selectedPostCreators.clear();
            CreateGroupFragment.setAdapterReload(3);
        } else {
            fragmentCallback.onFragmentCancelled(this, false);

        }
    }

    public void setCreateGroupRequest(CreateGroupRequest request) {
        createGroupRequest = request;
    }

    public boolean isInviteTogroup() {
        return inviteTogroup;
    }

    public void setInviteTogroup(boolean inviteTogroup) {
        this.inviteTogroup = inviteTogroup;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // Both views must still exist. The keyboard is hidden 200 ms after the fragment stops
            // being visible.
            if (backBtn != null && parentActivity != null) {
                backBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SoftKeyboard.hideKeyBoard(parentActivity, null);
                    }
                }, 200);
            }
        } else {
            // Becoming visible discards any static group detail and asks the creation fragment to
            // reload its adapter.
            groupDetail = null;
            CreateGroupFragment.setAdapterReload(3);
        }
    }
}
