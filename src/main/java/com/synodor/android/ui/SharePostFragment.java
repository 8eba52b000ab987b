/*
 * Lets the user pick users and groups to share an existing post with, or pick approvers when
 * submitting a workflow form. A caller first sets the preselected ("locked") recipients through
 * setLockedItems or setWorkFlowFormResponse. onCreateView then loads the recipient list from
 * ShareBaseManager and marks the locked entries as tags in the TaggedEditText and as checked rows
 * in the list adapter. After that, list clicks and tag removals keep the adapter's checked state
 * and the edit text's tags in step. Done either submits the workflow form with the approver ids or
 * sends SharingInfo entries to the feed manager. isNotDraft decides whether locked recipients are
 * left out of what is sent and whether Done is enabled.
 */
package com.synodor.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.ShareBaseManagerCallback;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.ShareBaseManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.Mapping;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.SharingInfo;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.adapter.NewPostListAdapter;
import com.synodor.android.ui.widget.ScrollView;
import com.synodor.android.ui.widget.TaggedEditText;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.android.workflow.OnFetchFormListener;
import com.synodor.android.workflow.models.FormElement;
import com.synodor.android.workflow.models.WorkFlowFormResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Is a ShareBaseManager listener from onCreate until onDestroy; parentActivity is what lets
 * manager callbacks post list refreshes onto the UI thread.
 */
public class SharePostFragment extends ConvoBaseFragment implements ShareBaseManagerCallback {

    private ListView sharePostUserListView;
    private NewPostListAdapter sharePostListAdapter;
    private List<ShareBase> shareBaseList;
    /**
     * The list handed to the adapter; it is derived from shareBaseList by
     * loadBaseSearchWithRecent.
     */
    private List<ShareBase> shareBaseListWithRecentsAtTop;
    private ShareBaseManager shareBaseManager;
    private TextView doneBtn, cancelBtn;
    private TextView titleTextView;
    private TextView separator;
    private Activity parentActivity;
    private TaggedEditText toEditText;
    private ScrollView toEditTextScrollView;
    private List<ShareBase> selectedToList;
    /**
     * Filled by setLockedItems or setWorkFlowFormResponse and read in onCreateView, so those
     * setters only take effect if called before the view is created.
     */
    private List<ShareBase> lockedSelectedToList;
    private DetailResponse detailResponse;

    private WorkFlowFormResponse workFlowFormResponse;
    /**
     * When true, Done submits the workflow form, isNotDraft returns true, Done stays enabled and
     * Cancel is disabled.
     */
    private boolean isOpenFromWorkFlow = false;

    /**
     * Approver ids parsed from the workflow form's "approver" default value, with empty pieces
     * removed.
     */
    private String[] userIdListForWorkForm;
    /**
     * Captured from ConvoMain.context when the fragment is constructed; used for manager lookups
     * and for submitting the workflow form.
     */
    private Context context = ConvoMain.context;

    /**
     * Both lists start empty, so onCreateView reads an empty list rather than null when no setter
     * has run.
     */
    public SharePostFragment() {
        selectedToList = new ArrayList<>();
        lockedSelectedToList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener registered here is removed in onDestroy, which keeps the manager from
        // calling back into a destroyed fragment.
        shareBaseManager = ConvoInstanceFactory.getInstance(getActivity()).getShareBaseManager();
        shareBaseManager.registerListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shareBaseManager.unregisterListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_post_fragment, container, false);
        toEditText = view.findViewById(R.id.to_et);
        toEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        toEditTextScrollView = view.findViewById(R.id.to_et_scroll_view);

        doneBtn = view.findViewById(R.id.done_btn);
        cancelBtn = view.findViewById(R.id.cancel_btn);
        titleTextView = view.findViewById(R.id.share_post_title);
        separator = view.findViewById(R.id.share_post_separator);
        RelativeLayout topBar = view.findViewById(R.id.share_fragment_top_bar);
        topBar.setBackgroundColor(ThemeUtil.getTextColor(getActivity()));
        // Must run before the adapter is built, because the adapter is constructed with
        // shareBaseListWithRecentsAtTop.
        updateRecipientsData();

        sharePostListAdapter = new NewPostListAdapter(getActivity(), shareBaseListWithRecentsAtTop);
        sharePostUserListView = view.findViewById(R.id.share_post_users_list_view);
        sharePostUserListView.setAdapter(sharePostListAdapter);

        if (sharePostListAdapter != null) {
            sharePostListAdapter.updateData(shareBaseListWithRecentsAtTop);
            // Each locked recipient becomes a tag and is then locked in the edit text. Users whose
            // sign_up_identity is 3 are locked by phone number and other users by email. Groups
            // and any other type are locked by the object itself. isNotDraft is passed as the flag
            // in every call.
            if (lockedSelectedToList != null && !lockedSelectedToList.isEmpty()) {
                sharePostListAdapter.setLockedItems(lockedSelectedToList);
                for (int i = 0; i < lockedSelectedToList.size(); i++) {
                    toEditText.addTag(lockedSelectedToList.get(i), isNotDraft());
                    if (lockedSelectedToList.get(i) instanceof User) {
                        if (((User) lockedSelectedToList.get(i)).getSign_up_identity() == 3) {
                            toEditText.setLocked(lockedSelectedToList.get(i).getPhone_no(), isNotDraft());
                        } else {
                            toEditText.setLocked(lockedSelectedToList.get(i).getEmail(), isNotDraft());
                        }
                    } else {
                        toEditText.setLocked(lockedSelectedToList.get(i), isNotDraft());
                    }
                    // Marks the whole locked list as checked on each pass of the loop; the
                    // repeated calls end in the same state.
                    sharePostListAdapter.setChecked(lockedSelectedToList, true);
                }
            }
            sharePostListAdapter.notifyDataSetChanged();
        }
        // Moves the cursor to the end 200 ms later, after the locked tags have been inserted into
        // the text.
        toEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                toEditText.setSelection(toEditText.getText().length());
            }
        }, 200);

        // Runs after the locked items are checked, so the checked-minus-locked count it uses
        // already includes them.
        updateDoneButtonEnable();
        initEventHandlers();
        applyStyles();

        if (isOpenFromWorkFlow) {
            doneBtn.setText(R.string.publish);
            //  disable cancel button so that one cant cancel the form
            cancelBtn.setEnabled(false);
            // Gives the disabled Cancel button the same pale tint that updateDoneButtonEnable uses
            // for a disabled Done button.
            cancelBtn.setTextColor(Color.parseColor("#82bfd9"));
        }
        return view;
    }

    private void applyStyles() {
        StylesConfig.applyHeaderStyle(titleTextView);
        StylesConfig.applyHeaderButtonsStyle(cancelBtn);
        StylesConfig.applyHeaderButtonsStyle(doneBtn);
        StylesConfig.applyRegularFont(toEditText);
        StylesConfig.applySmallFont(separator);
        separator.setTypeface(FontsUtil.openSansReg);
    }

    private void updateRecipientsData() {
        shareBaseList = shareBaseManager.loadBaseSearchPostable(true);
        shareBaseListWithRecentsAtTop = shareBaseManager.loadBaseSearchWithRecent(shareBaseList, true, true);
    }

    /**
     * Stores the response and resolves each mapping's publishedTo id to a User or a Group through
     * the managers. Mappings that are neither are skipped. The locked list is only reset when the
     * response and its mappings wrapper are non-null; otherwise the previous list stays. The
     * stored response later decides draft status and is passed to updatePostSharingInfo.
     */
    public void setLockedItems(DetailResponse detailResponse) {
        this.detailResponse = detailResponse;
        if (detailResponse != null && detailResponse.getMappings() != null) {
            List<Mapping> mappings = detailResponse.getMappings().getMappings();
            lockedSelectedToList = new ArrayList<>();

            if (mappings != null && !mappings.isEmpty()) {
                UserManager userManager = ConvoInstanceFactory.getInstance(context).getUserManager();
                GroupManager groupManager = ConvoInstanceFactory.getInstance(context).getGroupManager();
                for (int i = 0; i < mappings.size(); i++) {
                    if (mappings.get(i).isUser()) {
                        lockedSelectedToList.add(userManager.getUserFromId(mappings.get(i).getPublishedTo()));
                    } else if (mappings.get(i).isGroup()) {
                        lockedSelectedToList.add(groupManager.getGroupFromId(mappings.get(i).getPublishedTo()));
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Bring up the keyboard
        if (toEditText != null)
            SoftKeyboard.showKeyBoardWithTouchEvent(getActivity(), toEditText, 200);
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before finishing so it does not stay open over the previous screen.
        hideKeyboard();
        finish();
    }

    @Override
    public void shareBaseUpdated(ShareBaseManager shareBaseManager) {
        // Skipped while detached. It reapplies the existing shareBaseListWithRecentsAtTop to the
        // adapter without reloading it from the manager.
        if (parentActivity != null) {
            UIUtils.safeRunOnUiThread(parentActivity, new Runnable() {
                @Override
                public void run() {
                    if (sharePostListAdapter != null) {
                        sharePostListAdapter.updateData(shareBaseListWithRecentsAtTop);
                        sharePostListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void didReady(ShareBaseManager shareBaseManager) {
    }

    @Override
    public boolean isBottomBarAllowed() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so shareBaseUpdated can run on the UI thread; onDetach clears it again.
        parentActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        parentActivity = null;
        hideKeyboard();
    }

    /**
     * Wires list clicks, the newline filter, the field height cap, tag changes, Cancel, Done and
     * scroll handling; called once from onCreateView after the views and adapter exist.
     */
    private void initEventHandlers() {
        sharePostUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareBase item = (ShareBase) sharePostListAdapter.getItem(position);

                // Clicks on locked recipients are ignored. Other rows toggle their checked state,
                // and the matching tag is added or removed to mirror it. The cursor is moved to
                // the end on every click.
                if (!toEditText.isLocked(item)) {
                    sharePostListAdapter.setChecked(item, !sharePostListAdapter.isChecked(item));
                    if (sharePostListAdapter.isChecked(item)) {
                        toEditText.addTag(item, false);
                        Log.v("SharePost", "add tag");
                    } else {
                        toEditText.removeTag(item);
                        Log.v("SharePost", "remove tag");
                    }
                    sharePostListAdapter.notifyDataSetChanged();
                    updateDoneButtonEnable();
                }
                toEditText.setSelection(toEditText.getText().length());
            }
        });

        // Discards an insertion whose first character is a newline, so pressing Enter or pasting
        // "\nabc" inserts nothing, while "ab\n" passes unchanged. setFilters replaces any filters
        // already set on the field.
        InputFilter newLineFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.length() > 0 && source.charAt(start) == '\n')
                    return "";

                return null;
            }
        };
        toEditText.setFilters(new InputFilter[]{newLineFilter});
        toEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the text reaches exactly three lines, the scroll view's max height is fixed
                // at three line heights plus its vertical padding, so the field stops growing and
                // scrolls instead. For example, a line height of 40 with 8 px padding above and
                // below gives 136.
                if (toEditText.getLineCount() == 3) {
                    toEditTextScrollView.setMaxHeight(
                            toEditText.getLineHeight() * 3 + toEditTextScrollView.getPaddingTop()
                                    + toEditTextScrollView.getPaddingBottom());
                }
            }
        });


        toEditText.addListener(new TaggedEditText.Listener() {
            @Override
            public void tagAdded(Object object) {

            }

            @Override
            public void tagAddedAll() {

            }

            @Override
            public void queryChanged(String query) {
                // Typing in the field filters the recipient list by the current query.
                sharePostListAdapter.performFiltering(query, null);
            }

            @Override
            public void tagRemoved(Object object) {
                // Removing a tag from the field unchecks the matching row. The cast requires every
                // tag object to be a ShareBase, which holds because tags only come from adapter
                // items and the locked list.
                sharePostListAdapter.setChecked((ShareBase) object, false);
                sharePostListAdapter.notifyDataSetChanged();
                updateDoneButtonEnable();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<ShareBase> checkedItems = sharePostListAdapter.getCheckedItems();
                // The adapter's locked items are the ones set in onCreateView from
                // lockedSelectedToList.
                List<ShareBase> lockedSelected = sharePostListAdapter.getLockedItems();
                if (isOpenFromWorkFlow) {
                    HashMap<String, Object> formData = new HashMap<>();

                    StringBuilder buffer = new StringBuilder();

                    // Joins the unique ids of the checked recipients with a trailing comma,
                    // skipping nulls; two approvers u1 and u2 give "u1,u2,".
                    for (ShareBase item : checkedItems) {
                        if (item != null) {
                            buffer.append(item.getUniqueId());
                            buffer.append(",");
                        }
                    }
                    formData.put("approver", buffer.toString());
                    // Copies the form's nextAssignee default and uses the value of the first form
                    // action. This requires the form to have a nextAssignee property and at least
                    // one action.
                    formData.put("nextAssignee", workFlowFormResponse.getProcessForm().getFormJson().getProperties().get("nextAssignee").getDefault());
                    formData.put("action", workFlowFormResponse.getProcessForm().getFormJson().getActions().get(0).getValue());

                    // On success the screen closes through onBackPressed; on failure nothing
                    // happens and the screen stays open.
                    ConvoInstanceFactory.getInstance().getWorkFlowManager()
                            .submitForm(workFlowFormResponse.getProcessForm().getStartForm(), workFlowFormResponse.getProcessForm().getFormId(),
                                    workFlowFormResponse.getProcessForm().getProcessInstanceId(), formData, workFlowFormResponse.getProcessForm().getProcessId(),
                                    context, new OnFetchFormListener() {
                                        @Override
                                        public void onFetchFormSuccess(WorkFlowFormResponse workFlowFormResponse) {
                                            onBackPressed();
                                        }

                                        @Override
                                        public void onFetchFormFailure() {

                                        }
                                    });
                } else {
                    // For non-draft posts the locked recipients already have the post, so they are
                    // removed and only newly checked ones are sent. Drafts send the full checked
                    // list, locked ones included.
                    if (isNotDraft()) {
                        checkedItems.removeAll(lockedSelected);
                    }

                    ArrayList<SharingInfo> sharingInfos = new ArrayList<>();
                    for (ShareBase item : checkedItems) {
                        SharingInfo sharingInfo = new SharingInfo();
                        sharingInfo.setPublishedTo(item.getUniqueId());
                        // A shareType of 0 maps to "USER" and any other value to "GROUP"; every
                        // entry is given access level "ALL".
                        sharingInfo.setType(item.getShareType() == 0 ? "USER" : "GROUP");
                        sharingInfo.setAccessLevel("ALL");
                        sharingInfos.add(sharingInfo);
                    }

                    ConvoInstanceFactory.getInstance(context).getFeedManager().updatePostSharingInfo(detailResponse, sharingInfos);

                    onBackPressed();
                }
            }
        });

        sharePostUserListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The keyboard is hidden as soon as the list starts scrolling, whether by drag or
                // by fling.
                if (scrollState != SCROLL_STATE_IDLE) {
                    SoftKeyboard.hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The fixed header reads "RECENT" while the first visible row is at or above the
                // adapter's getOtherTVPosition, and "OTHERS" once the list scrolls past it.
                if (firstVisibleItem <= sharePostListAdapter.getOtherTVPosition()) {
                    separator.setText("RECENT");
                } else {
                    separator.setText("OTHERS");
                }
            }
        });
    }

    private void updateDoneButtonEnable() {
        // Enabled when more items are checked than are locked, or for drafts, or in workflow mode.
        // For example, 3 checked with 2 locked gives 1 > 0, so Done is enabled; 2 checked with 2
        // locked disables Done for a non-draft post. The explicit workflow term is needed because
        // isNotDraft returns true in workflow mode, which makes !isNotDraft false.
        boolean isEnabled = ((sharePostListAdapter != null) &&
                (sharePostListAdapter.getCheckedItems().size() - sharePostListAdapter.getLockedItems().size()) > 0)
                || !isNotDraft() || isOpenFromWorkFlow == true;
        doneBtn.setEnabled(isEnabled);
        final boolean enableStatus = isEnabled;
        // The text colour follows 100 ms later: white when enabled, the pale tint when disabled.
        sharePostUserListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (enableStatus) {
                    doneBtn.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    doneBtn.setTextColor(Color.parseColor("#82bfd9"));
                }
            }
        }, 100);
    }

    private void hideKeyboard() {
        // Uses the focused view of ConvoMain.context to find the window token; nothing is hidden
        // when no view has focus.
        View view = ConvoMain.context.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) ConvoMain.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showKeyBoard(View view) {
        view.requestFocus();
        //Simulate an Input Press (to open softkeyboard)
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Checks whether this is a non-draft item based on its associated base
     * feed item, or whether the screen was opened from a work flow.
     *
     * @return true if the post is not a draft, or if opened from a work flow
     */
    private boolean isNotDraft() {
        // A post counts as a draft when getDraft() returns 1. It also counts as a draft when there
        // is no response or no base feed item, unless the screen is in workflow mode.
        return (detailResponse != null && detailResponse.getBaseFeedItem() != null && detailResponse.getBaseFeedItem().getDraft() != 1) || isOpenFromWorkFlow == true;
    }

    private void setLockedUsers(String[] ids) {
        UserManager userManager = ConvoInstanceFactory.getInstance().getUserManager();
        GroupManager groupManager = ConvoInstanceFactory.getInstance().getGroupManager();

        // Each id is looked up as a user first and then as a group. Ids that match neither are
        // skipped. Matches are appended to lockedSelectedToList without clearing it.
        for (String id : ids) {
            if (userManager.getUserFromId(id) != null) {
                lockedSelectedToList.add(userManager.getUserFromId(id));
            } else if (groupManager.getGroupFromId(id) != null) {
                lockedSelectedToList.add(groupManager.getGroupFromId(id));
            }
        }
    }

    /**
     * Resets the locked list and turns on workflow mode. It then scans the form properties for the
     * key "approver", ignoring case, and splits its default value on commas. Empty pieces are
     * dropped, so "a,,b," yields [a, b], which are then resolved to locked recipients.
     */
    public void setWorkFlowFormResponse(WorkFlowFormResponse workFlowFormResponse) {
        lockedSelectedToList = new ArrayList<>();
        isOpenFromWorkFlow = true;
        this.workFlowFormResponse = workFlowFormResponse;
        Map<String, FormElement> formFields = workFlowFormResponse.getProcessForm().getFormJson().getProperties();

        for (Map.Entry<String, FormElement> formField : formFields.entrySet()) {
            if (formField.getKey().equalsIgnoreCase("approver")) {
                String ids = formField.getValue().getDefault().toString();
                String[] uids = ids.split(",");

                List<String> userIds = new ArrayList<String>();
                for (String id : uids) {
                    if (!id.isEmpty()) {
                        userIds.add(id);
                    }

                }

                userIdListForWorkForm = new String[0];
                // The zero-length array only supplies the element type; toArray allocates an array
                // of the right size.
                userIdListForWorkForm = userIds.toArray(userIdListForWorkForm);
                setLockedUsers(userIdListForWorkForm);
            }
        }

    }
}
