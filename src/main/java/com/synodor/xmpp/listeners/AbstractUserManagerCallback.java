/*
 * Gives every UserManagerCallback method an empty body, so a callback can extend this class and
 * override only the user, contact, presence or profile events it cares about. The class holds no
 * state, and each method returns at once with no effect.
 */
package com.synodor.xmpp.listeners;

import com.synodor.android.managers.UserManager;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;

import java.util.List;

public class AbstractUserManagerCallback implements UserManagerCallback {

    @Override
    public void didReady(UserManager userManager) {

    }

    @Override
    public void importedContactsUpdated(UserManager userManager, List<Contact> importedContacts, List<Contact> newContacts) {

    }

    @Override
    public void usersDidUpdate(UserManager userManager, List<User> added, List<User> deleted, List<User> updated, String revisionNumber) {

    }

    @Override
    public void usersSyncedInDatabase(UserManager userManager, List<User> added, List<User> deleted, List<User> updated, String revisionNumber) {

    }

    /**
     * The receiver gets the old and new index as two ints and no list, so it must already hold
     * whatever list those positions refer to.
     */
    @Override
    public void userIndexDidChange(UserManager userManager, int oldIndex, int newIndex) {

    }

    @Override
    public void presenceDidChange(UserManager userManager, User user) {

    }

    @Override
    public void willSynchronizeUsersPresence(UserManager userManager) {

    }

    @Override
    public void didSynchronizeUsersPresence(UserManager userManager) {

    }

    @Override
    public void didSynchronizeUsersPresenceTime(UserManager userManager, String time) {

    }

    @Override
    public void userManagerDidDisconnect(UserManager userManager) {

    }

    @Override
    public void usersInvited(UserManager userManager, int invitedCount, int failedCount) {

    }

    @Override
    public void didReceiveUserInfo(UserManager userManager, GetUserInfoResponse userInfoResponse) {

    }

    @Override
    public void didReceiveCustomUserInfo(UserManager userManager, UserPfrofileModel userProfileResponse) {

    }

    @Override
    public void userInfoCallFailed(UserManager userManager, String message) {

    }

    @Override
    public void userCustomInfoCallFailed(UserManager userManager, String message) {

    }

    /**
     * This is the only method that is not given the UserManager. An override can reach the manager
     * only through a reference it holds itself.
     */
    @Override
    public void loginUserUpdated(User loginUser) {

    }
}
