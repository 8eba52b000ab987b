/*
 * Shows one user's tags in an overlay fragment that slides in from the right, and a tapped tag
 * filters content in the host activity. The user id is set before the view is created.
 * onCreateView keeps the inflater and finds the widgets, and onViewCreated fills the tags
 * container through UIUtils.populateTagsView with one shared click listener. That listener reads
 * the tag text stored on the tapped view and passes it to ConvoMain.applyHashTagFilter, so the
 * host activity must be a ConvoMain.
 */
package com.synodor.android.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.util.UIUtils;

public class ProfileDetailTagsFragment extends ConvoBaseFragment {
    
    private View backBtn;
    private Activity parentActivity;
    private View tagsView;
    private View.OnClickListener clickListener;
    private String userId;
    private LayoutInflater layoutInflater;

    public ProfileDetailTagsFragment() {
        super.setAnimationType(FragmentAnimationType.RightSlide);
        super.setOverlay(true);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Kept because populateTagsView runs later, in onViewCreated, and needs an inflater for
        // the tag views.
        this.layoutInflater = inflater;
        View view = inflater.inflate(R.layout.profile_details_tags_fragment, container, false);
        initUiWidgets(view);
        initListeners();
        
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so tagsView and clickListener are already set, and onAttach has
        // already set parentActivity.
        UIUtils.populateTagsView(userId, tagsView, clickListener, parentActivity, layoutInflater, -1);
    }

    private void initUiWidgets(View view) {
        backBtn = view.findViewById(R.id.back_btn);
        tagsView = view.findViewById(R.id.tags_view);
    }


    private void initListeners() {
        clickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The text is stored on the view under the R.id.text key. A null or empty tag does
                // nothing, and a value that is not a String throws on the cast.
                String hashTag = (String) v.getTag(R.id.text);
                if (hashTag != null && !TextUtils.isEmpty(hashTag)) {
                    ((ConvoMain)parentActivity).applyHashTagFilter(hashTag);
                }
                
            }
        };
        
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Stores getActivity() rather than the Context parameter, because the click listener later
        // casts the host activity to ConvoMain.
        parentActivity = getActivity();
    }

    
    @Override
    public void onDetach() {
        parentActivity = null;
        super.onDetach();
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Must be called before onViewCreated, which reads the id once to build the tags.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        
    }

}
