/*
 * Declares the events a UserManager reports: readiness, imported contact changes, diffs of added,
 * deleted and updated users with a revision string, index moves, presence sync, invite counts, and
 * user-info results or failures. AbstractUserManagerCallback implements every method with an empty
 * body for callers that need only some of them.
 */
package com.synodor.xmpp.listeners;

import com.synodor.android.managers.UserManager;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;

import java.util.List;

public interface UserManagerCallback {

    void didReady(UserManager userManager);

    void importedContactsUpdated(UserManager userManager, List<Contact> importedContacts, List<Contact> newContacts);

    /**
     * usersDidUpdate and usersSyncedInDatabase have identical signatures. Only the method name
     * distinguishes the two events.
     */
    void usersDidUpdate(UserManager userManager, List<User> added, List<User> deleted, List<User> updated, String revisionNumber);

    void usersSyncedInDatabase(UserManager userManager, List<User> added, List<User> deleted, List<User> updated, String revisionNumber);

    void userIndexDidChange(UserManager userManager, int oldIndex, int newIndex);

    void presenceDidChange(UserManager userManager, User user);

    void willSynchronizeUsersPresence(UserManager userManager);

    void didSynchronizeUsersPresence(UserManager userManager);

    /**
     * The time arrives as a String named lastSeen, not as a number.
     */
    void didSynchronizeUsersPresenceTime(UserManager userManager, String lastSeen);

    void userManagerDidDisconnect(UserManager userManager);

    /**
     * Gives two counts, invited and failed, with no list of the affected users.
     */
    void usersInvited(UserManager userManager, int invitedCount, int failedCount);

    void didReceiveUserInfo(UserManager userManager, GetUserInfoResponse userInfoResponse);

    void didReceiveCustomUserInfo(UserManager userManager, UserPfrofileModel model);

    void userInfoCallFailed(UserManager userManager, String errorMessage);

    void userCustomInfoCallFailed(UserManager userManager, String errorMessage);

    /**
     * This is the only method without the UserManager argument.
     */
    void loginUserUpdated(User user);
}
