/*
 * Gives every AppSessionManagerCallback method an empty body, so a listener can extend this class
 * and override only the session events it needs. Any event left unoverridden is silently ignored.
 * The class is abstract, so it cannot be created directly, but it declares no abstract methods, so
 * a subclass compiles with no overrides at all.
 */
package com.synodor.android.listeners;

import com.synodor.android.model.notifications.NotificationResponsePing;
import com.synodor.android.model.post.PostLogin;
import com.synodor.android.model.session.AppUpdateInfo;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.model.session.ResetPasswordResponse;

import java.util.List;

/**
 * This abstract class provides a default implementation for all the Call Back mentioned in the App Session managers
 * Methods should be overridden by the implementing component
 * @see AppSessionManagerCallback
 */
public abstract class AbstractAppSessionManagerCallback implements AppSessionManagerCallback
{
    /**
     * This default does nothing, so a subclass that must continue after a successful login has to
     * override this method.
     */
    @Override public void onLoginSuccess(LoginResponse loginResponse) {
    }

    @Override public void onLoginFail(int status) {
    }

    @Override public void onForbiddenInUpdates() {
    }

    @Override public void onSetCookies(LoginResponse loginResponse) {
    }

    @Override public void onBadAuth() {
    }

    @Override public void onPasswordChangeFailure(ResetPasswordResponse resetPasswordResponse) {
    }

    @Override public void onTwoFactorAuthenticate(LoginResponse.LoginFailureData.MFAMethod twoFactorAuth) {
    }

    @Override public void onPasswordResetByAdmin(boolean byAdmin) {
    }

    /**
     * The parameter names here differ from the interface's isChangeDomain and changeDomain. Java
     * binds arguments by position, so the boolean and the domain string arrive in that order
     * whichever names an override uses.
     */
    @Override public void onLoginFailSwitchSso(boolean hasAccount,String domain) {
    }

    @Override public void appUpdateRequired(AppUpdateInfo updateInfo) {
    }

    @Override public void onLoginMethodInvalid(String reason) {
    }

    @Override public void onLoginPasswordRejected(PostLogin loginPost, LoginResponse loginResponse,
                                                  LoginResponse.LoginFailureData failureData,
                                                  int errorCode) {
    }

    @Override public void onPasswordChanged() {
    }

    /**
     * The interface names these booleans s and isFirstTime. The values arrive by position, so the
     * first one is s and the second is isFirstTime.
     */
    @Override public void onAcceptUsagePolicy(boolean commit , boolean redirectToDefaultView) {
    }

    @Override public void onLogoutSuccess(String commit) {
    }

    @Override public void onSignupComplete(String s) {
    }

    @Override public void onNetworkNotificaionsCountUpdated(List<NotificationResponsePing.NetworksPushCounts> pushCountsList) {
    }

}
