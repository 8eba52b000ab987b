/*
 * Builds the parameter map and cookie string for a login request. getHashMap layers the login
 * fields on top of the device map: credentials and client values are sent only when non-empty, the
 * flags lv, simple_login, gug, gld and ifeed are always sent, and MFA fields are added once an MFA
 * method is set. customCookies separately assembles extra cookies, choosing the SSO cookie and the
 * stored rmc cookie from the login state.
 */
package com.synodor.android.model.post;

import android.text.TextUtils;

import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.util.NetworkUtil;

import java.util.Map;

import org.jsoup.helper.StringUtil;

public class PostLogin extends PostDevice {

    /**
     * Sent as its decimal string on every request, "1" unless changed.
     */
    private int lv = 1;
    private String ifeed = "2";
    private String email = "";
    private String pass = "";
    private String authToken = "";
    private String accountID = "";
    private String ver = "";
    private String tok = "";
    private String nv = "";
    private String tzo = "";
    /**
     * Both flags are always sent, as "1" for true and "0" for false; by default gug goes out as
     * "0" and gld as "1".
     */
    private boolean gug = false;
    private boolean gld = true;

    private boolean isSimpleLogin;

    private String mfaCode;
    /**
     * When set, getHashMap adds the MFA keys, and its SMS check decides whether a phone number is
     * sent.
     */
    private LoginResponse.LoginFailureData.MFAMethod mfaMethod;

    /**
     * These two fields belong to this class and are separate from the like-named fields in
     * PostDevice: setDevice_id and setRegistration_id write here, while setDeviceId and
     * setRegistrationId write the parent's copies.
     */
    private String device_id;
    private String registration_id;
    
    public PostLogin() {
        super();
        ifeed = "2";
        device_id = "";
        registration_id = "";
    }

    @Override
    public Map<String, String> getHashMap() {
        // The parent map already holds PostDevice's device_id and registration_id; the later puts
        // for this class's own fields replace those values when non-empty.
        Map<String, String> map = super.getHashMap();
        if (email != null && !email.isEmpty())
            map.put("email", email);

        if (pass != null && !pass.isEmpty())
            map.put("pass", pass);

        if (authToken != null && !authToken.isEmpty())
            map.put("authToken", authToken);

        if (accountID != null && !accountID.isEmpty())
            map.put("accountID", accountID);

        if (ver != null && !ver.isEmpty())
            map.put("ver", ver);

        if (tok != null && !tok.isEmpty())
            map.put("tok", tok);

        if (nv != null && !nv.isEmpty())
            map.put("nv", nv);

        if (tzo != null && !tzo.isEmpty())
            map.put("tzo", tzo);

        // sso has no default and stays null until set, so it is left out unless a value is given.
        if (sso != null && !sso.isEmpty())
            map.put("sso", sso);

        if (device_id != null && !device_id.isEmpty())
            map.put("device_id", device_id);

        if (registration_id != null && !registration_id.isEmpty())
            map.put("registration_id", registration_id);

        map.put("lv", lv + "");
        map.put("simple_login", isSimpleLogin ? "1" : "0");

        map.put("gug", gug ? "1" : "0");
        map.put("gld", gld ? "1" : "0");
        // Always "2", whatever value setiFeed stored in the ifeed field.
        map.put("ifeed", "2");

        if(mfaMethod != null){
            map.put("mfa_method", mfaMethod.getMethod());
            // mfaCode is put without an emptiness check, unlike the fields above.
            map.put("mfa_code", mfaCode);

            // include phone number only for sms
            if(mfaMethod.isSms()){
                map.put("mfa_phone_number", mfaMethod.getPhoneNumber());
            }
        }

        return map;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getVer() {
        return ver;
    }
    
    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getTok() {
        return tok;
    }

    public void setTok(String tok) {
        this.tok = tok;
    }

    public String getNv() {
        return nv;
    }

    public void setNv(String nv) {
        this.nv = nv;
    }

    public String getTzo() {
        return tzo;
    }

    public void setTzo(String tzo) {
        this.tzo = tzo;
    }

    public boolean getGug() {
        return gug;
    }

    public void setGug(boolean gug) {
        this.gug = gug;
    }

    public boolean getGld() {
        return gld;
    }

    public void setGld(boolean gld) {
        this.gld = gld;
    }

    private String sso;
    public String getSso() {
        return sso;
    }

    public void setSso(String sso) {
        this.sso = sso;
    }

    /**
     * Transient, so Gson leaves it out; it reaches the server only as a cookie through
     * customCookies.
     */
    private transient String ssoLoginCookie;
    public String getSsoLoginCookie(){
        return this.ssoLoginCookie;
    }

    public void setSsoLoginCookie(String ssoLoginCookie){
        this.ssoLoginCookie = ssoLoginCookie;
    }

    @Override
    public String customCookies()
    {
        // Returns an empty string when neither cookie applies. Example: sso "1", ssoLoginCookie
        // "a=1", an empty pass and an rmc cookie "b=2" give "a=1; b=2"; with a password set, the
        // result is just "a=1".
        String moreCookies = "";

        // Sso login cookie
        if(StringUtil.isBlank(sso) == false && sso.equals("1") && StringUtil.isBlank(ssoLoginCookie) == false){
            // prepend separator first if some cookies have been appended
            if(TextUtils.isEmpty(moreCookies) == false)
                moreCookies += "; ";

            moreCookies += ssoLoginCookie;
        }

        // append rmc cookie value
        String rmcCookie = NetworkUtil.getRmcCookie();
        // The rmc cookie from NetworkUtil is only added when no password is set, so a password
        // login never sends it.
        if(TextUtils.isEmpty(this.pass) && TextUtils.isEmpty(rmcCookie) == false){
            // Test whether cookies exists and append the separator
            if(TextUtils.isEmpty(moreCookies) == false)
                moreCookies += "; ";

            moreCookies += rmcCookie;
        }

        return moreCookies;
    }

    public int getLv() {
        return lv;
    }

    public void setLv(int lv) {
        this.lv = lv;
    }

    public boolean isSimpleLogin() {
        return isSimpleLogin;
    }

    public void setIsSimpleLogin(boolean simpleLogin) {
        isSimpleLogin = simpleLogin;
    }

    public LoginResponse.LoginFailureData.MFAMethod getMfaMethod(){
        return this.mfaMethod;
    }

    public void setMfaMethod(LoginResponse.LoginFailureData.MFAMethod mfaMethod){
        this.mfaMethod = mfaMethod;
    }

    public String getMfaCode(){
        return this.mfaCode;
    }

    public void setMfaCode(String mfaCode){
        this.mfaCode = mfaCode;
    }

    public String getiFeed() {
        return ifeed;
    }

    public void setiFeed(String ifeed) {
        this.ifeed = ifeed;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getRegistration_id() {
        return registration_id;
    }

    public void setRegistration_id(String registration_id) {
        this.registration_id = registration_id;
    }

   
}
