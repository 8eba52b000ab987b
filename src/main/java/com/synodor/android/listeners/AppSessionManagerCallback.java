/*
 * Declares the events a session manager reports to its listener: login results, cookies, bad auth,
 * password changes, two-factor prompts, SSO switching, usage-policy acceptance, logout, signup,
 * app update requirements and network notification counts. An implementer must supply every
 * method. AbstractAppSessionManagerCallback provides empty defaults for listeners that need only a
 * few.
 */
package com.synodor.android.listeners;

import com.synodor.android.model.notifications.NotificationResponsePing;
import com.synodor.android.model.post.PostLogin;
import com.synodor.android.model.session.AppUpdateInfo;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.model.session.ResetPasswordResponse;

import java.util.List;

public interface AppSessionManagerCallback
{
    void onLoginSuccess(LoginResponse loginResponse);

    void onLoginFail(int status);

    void onForbiddenInUpdates();

    void onSetCookies(LoginResponse loginResponse);

    void onBadAuth();

    void onPasswordChangeFailure(ResetPasswordResponse resetPasswordResponse);

    void onTwoFactorAuthenticate(LoginResponse.LoginFailureData.MFAMethod twoFactorAuth);

    void onPasswordResetByAdmin(boolean byAdmin);

    void onLoginFailSwitchSso(boolean isChangeDomain,String changeDomain);

    void appUpdateRequired(AppUpdateInfo updateInfo);

    void onLoginMethodInvalid(String message);

    /**
     * Passes the login post that was sent, the server response, its failure data and an int error
     * code, so the listener gets both the request and the answer in one call.
     */
    void onLoginPasswordRejected(PostLogin loginPost, LoginResponse loginResponse, LoginResponse.LoginFailureData failureData, int errorCode);

    void onPasswordChanged();

    void onAcceptUsagePolicy(boolean s,boolean isFirstTime);

    void onLogoutSuccess(String s);

    void onSignupComplete(String res);

    void onNetworkNotificaionsCountUpdated(List<NotificationResponsePing.NetworksPushCounts> pushCountsList);

}
