/*
 * Shows a list of profile details for one user in an overlay fragment that slides in from the
 * right. The caller sets the user id before the view is built. initUiWidgets then reads that
 * user's custom profile from the shared UserManager, puts the "First name" field into the title
 * and passes the id to a ProfileDetailsAdapter that backs the list. While attached, the fragment
 * listens to UserManager, and disconnect or presence events post a data-changed notice to the
 * adapter. The adapter can close the fragment through the Callable it is given, and the base
 * fragment receives the adapter's permission listener.
 */
package com.synodor.android.ui.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.profile.userprofile.FixedField;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.util.ThemeUtil;
import com.synodor.xmpp.listeners.AbstractUserManagerCallback;
import com.synodor.xmpp.listeners.UserManagerCallback;

import java.util.List;
import java.util.concurrent.Callable;

public class ProfileDetailFragment extends ConvoBaseFragment {
    
    private View backBtn;
    private TextView titleTV;
    private Activity parentActivity;
    private ListView listView;
    private ProfileDetailsAdapter adapter;
    private RelativeLayout title_bar;
    private String userId;

    /**
     * Every instance gets the right-slide animation and overlay mode from the base fragment, with
     * no setup by the caller.
     */
    public ProfileDetailFragment() {
        super.setAnimationType(FragmentAnimationType.RightSlide);
        super.setOverlay(true);
    }
    
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_details_fragment, container, false);
        // Widgets must be found first, because initListeners attaches the back handler to backBtn.
        initUiWidgets(view);
        initListeners();
        
        return view;
    }

    private void initUiWidgets(View view) {
        backBtn = view.findViewById(R.id.back_btn);
        titleTV = view.findViewById(R.id.title_tv);
        title_bar = view.findViewById(R.id.title_bar);
        // The top bar color comes from the theme for the host activity, not from the layout.
        title_bar.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));
        String firstName = "";
        
        // Get first name from user
        UserPfrofileModel userProfileModel = ConvoInstanceFactory.getInstance().getUserManager().getCustomUserProfileInfo(this.userId);
        // With no profile for userId, the title keeps its layout text and listView and adapter
        // stay null, so updateUi later does nothing.
        if (userProfileModel != null) {
            List<FixedField> fixedFields = userProfileModel.getData().getFixedFields();
            // The loop does not break, so if several fields match, the last one sets the title.
            // The match ignores case, so "first NAME" also counts.
            for (FixedField fixedField : fixedFields) {
                if (fixedField.getFieldName().equalsIgnoreCase("First name")) {
                    firstName = fixedField.getFieldValue();
                    titleTV.setText("About " + firstName);
                }
            }
            
            listView = view.findViewById(R.id.profile_detail_list_view);
            // The Callable lets the adapter close this fragment. It returns null because its type
            // is Void.
            adapter = new ProfileDetailsAdapter(getActivity(), new Callable<Void>() {
                
                @Override
                public Void call() throws Exception {
                    finish();
                    return null;
                }
            });
            adapter.setUserId(userId);
            // The base fragment gets the adapter's permission listener, so permission results
            // reach the adapter.
            setPermissionListener(adapter.getPermissionListener());
            listView.setAdapter(adapter);
        }
    }

    protected ConvoFilteredWebViewFragment getCurrentFragment() {
        // Casts the entry in the manager's fragment list at index back stack count minus one. This
        // needs at least one back stack entry, and that fragment must be a
        // ConvoFilteredWebViewFragment, or an exception is thrown.
        ConvoFilteredWebViewFragment currentFragment = (ConvoFilteredWebViewFragment)getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount() - 1);
        return currentFragment;
    }

    private void initListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentActivity = activity;
        // This registration is paired with unregisterListener in onDetach, so the fragment only
        // gets events while attached.
        ConvoInstanceFactory.getInstance(activity).getUserManager().registerListener(userManagerCallback);
        // onAttach runs before onCreateView, so on first attach the adapter is still null. The
        // permission listener is then set when initUiWidgets builds the adapter, and here when a
        // fragment that still holds an adapter is attached again.
        if (adapter != null) {
            setPermissionListener(adapter.getPermissionListener());
        }
    }

    
    @Override
    public void onDetach() {
        // The null checks let detach finish even when the factory or its UserManager is no longer
        // there.
        ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance();
        if (instanceFactory != null) {
            UserManager userManager = instanceFactory.getUserManager();
            if (userManager != null) {
                userManager.unregisterListener(userManagerCallback);
            }
        }
       
        // Cleared so that a detached fragment keeps no reference to its activity.
        parentActivity = null;
        super.onDetach();
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Must be called before onCreateView, because initUiWidgets reads the id only once, while
     * building the list.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        
    }
    
    /**
     * Disconnect, presence changes and presence sync all refresh the list. Updates to imported
     * contacts are ignored.
     */
    private UserManagerCallback userManagerCallback = new AbstractUserManagerCallback() {
        
        @Override
        public void userManagerDidDisconnect(UserManager userManager) {
            updateUi();
        }
        
        @Override
        public void presenceDidChange(UserManager userManager, User from) {
            updateUi();
        }
        
        @Override
        public void importedContactsUpdated(UserManager usermanager,
                List<Contact> contacts, List<Contact> filteredContacts) {
            
        }
        
        @Override
        public void didSynchronizeUsersPresence(UserManager userManager) {
            updateUi();
        }
    };
    
    private void updateUi() {
        if (listView != null) {
            // The refresh goes through the list view's message queue. The adapter is checked again
            // inside the Runnable because it is read when the Runnable runs.
            listView.post(new Runnable() {
                
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
