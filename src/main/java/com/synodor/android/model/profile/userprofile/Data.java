/*
 * Carries a user profile's fixed fields, custom fields and image info. getFixedFieldWithEmail
 * copies the fixed field list and, for sign-up identities 2 and 3 only, adds an Email field built
 * from the current login data. That field goes right after the first field named location.
 */
package com.synodor.android.model.profile.userprofile;

import com.synodor.android.model.post.MultiParams;
import com.synodor.android.model.session.LoginInformation;

import java.util.ArrayList;
import java.util.List;

public class Data extends MultiParams {
    private List<FixedField> fixed_fields = null;
    private List<CustomField> custom_fields = null;
    private UserProfileImageInfo user_profile_image_info;

    public UserProfileImageInfo getUserProfileImageInfo() {
        return user_profile_image_info;
    }

    public void setUserProfileImageInfo(UserProfileImageInfo user_profile_image_info) {
        this.user_profile_image_info = user_profile_image_info;
    }

    public List<FixedField> getFixedFields() {
        return fixed_fields;
    }
public List<FixedField> getFixedFieldWithEmail() {
    // A new list is returned, so the added Email entry never reaches fixed_fields; the FixedField
    // objects themselves are shared with it.
    List<FixedField> fixedFields=new ArrayList<>();
    fixedFields.addAll(fixed_fields);

    if (LoginInformation.getCurrentLoginData().getUser().getSign_up_identity()==3|| LoginInformation.getCurrentLoginData().getUser().getSign_up_identity()==2) {
        for (int i = 0; i < fixed_fields.size(); i++) {
            // The match ignores case, and only the first location field gets an Email entry
            // because the method returns right after inserting. With [name, Location, phone] the
            // result is [name, Location, Email, phone]. With no location field, no Email entry is
            // added.
            if (fixed_fields.get(i).getFieldName().equalsIgnoreCase("location")) {
                FixedField fixedField=new FixedField();
                fixedField.setDataType("text");
                fixedField.setFieldName("Email");
                if(LoginInformation.getCurrentLoginData().getUser().getEmail()!=null)
                fixedField.setFieldValue(LoginInformation.getCurrentLoginData().getUser().getEmail());
                else
                    fixedField.setFieldValue(null);
                fixedField.setIsLocked(0);
                // Identity 2 ends locked (1); identity 3 stays unlocked (0).
                if(LoginInformation.getCurrentLoginData().getUser().getSign_up_identity()==2)
                    fixedField.setIsLocked(1);
                fixedField.setIsMandatory(0);
                fixedFields.add(i + 1, fixedField);

                return fixedFields;
            }
        }

        return fixedFields;
    }
    else {
        return fixedFields;
    }
}

    public void setFixedFields(List<FixedField> fixed_fields) {
        this.fixed_fields = fixed_fields;
    }

    public List<CustomField> getCustomFields() {
        return custom_fields;
    }

    public void setCustomFields(List<CustomField> custom_fields) {
        this.custom_fields = custom_fields;
    }

}
