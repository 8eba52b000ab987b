/*
 * Mutable holder for a user's email, account, password and whether sign-up went through SSO, all
 * kept in public fields.
 */
package com.synodor.android.model.session;

import com.synodor.android.model.base.ConvoObject;

public class SignupLoginData extends ConvoObject
{
   public String userEmail;
   public String userAccount;
   public String userPassword;
   public boolean signedUpViaSSO;
}
