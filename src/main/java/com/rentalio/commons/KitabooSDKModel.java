/*
 * Process-wide singleton holding session state: context, client id, app name and version, host
 * URL, user id and token, role, storage path and theme. User id and token are kept in fields and
 * also saved to SDKPreferences. Their getters read the saved preferences when the field is unset,
 * so earlier values can be recovered after a restart. registerApplicationContext must run before
 * setUserID or setUserToken, since both write through the preferences object it creates. The theme
 * is static and is set by KitabooSDK.
 */
package com.rentalio.commons;

import android.content.Context;

import com.rentalio.commons.Constants.HostUrls;
import com.rentalio.commons.Constants.SDKPreferences;
import com.rentalio.customui.playerTheme.ThemeUserSettingVo;

public class KitabooSDKModel {
    private static KitabooSDKModel instance;
    private Context applicationContext;
    private String authUserToken = "";
    private String userToken = "";
    private String storagePath;
    private long userId;
    private String clientId = "";
    private String baseHostUrl;
    private String appName = "";
    private String appVr = "";
    private String roleName;
    private SDKPreferences preferences;
    public static ThemeUserSettingVo themeUserSettingVo;

    private KitabooSDKModel() {
    }

    /**
     * Created on the first call; every later call returns the same object.
     */
    public static KitabooSDKModel getInstance() {
        if (instance == null) {
            instance = new KitabooSDKModel();
        }
        return instance;
    }


    public static void setThemeUserSettingVo(ThemeUserSettingVo themeUserSettingVo1) {
        themeUserSettingVo=themeUserSettingVo1;

    }

    /**
     * A null tag throws IllegalArgumentException; any other tag returns with no further effect.
     */
    public void cancelAll(Object tag) {
        if (tag == null) throw new IllegalArgumentException("Cannot cancelAll with a null tag");
    }

    public void cancelPendingRequests(Object tag) {
    }

    public String getAppName() {
        return this.appName;
    }


    public String getAppVr() {
        return this.appVr;
    }


    public String getAuthUserToken() {
        return this.authUserToken;
    }


    public String getBaseHostURL() {
        return this.baseHostUrl;
    }


    public String getClientID() {
        return this.clientId;
    }


    public Context getRegisteredApplicaionContext() {
        return this.applicationContext;
    }


    public String getRoleName() {
        return this.roleName;
    }

    public String getStoragePath() {
        return this.storagePath;
    }

    public ThemeUserSettingVo getThemeUserSettingVo() {
        return themeUserSettingVo;
    }

    /**
     * A field of 0 means unset, so the id is parsed from "prefs_user_id"; for example, a field of
     * 0 and a stored "42" give 42. A stored value that is not a number, or preferences not yet
     * registered, ends in the catch, and 0 is returned.
     */
    public long getUserID() {
        long userID = 0;
    try {
        userID = (this.userId == 0) ? Long.parseLong(this.preferences.getPreferences("prefs_user_id")) : this.userId;
    }catch (Exception e){
        e.printStackTrace();
    }
        return userID;
    }


    /**
     * The stored token is read only when the field is null. The field starts non-null, so this
     * happens only after setUserToken(null).
     */
    public String getUserToken() {
        return (this.userToken == null) ? this.preferences.getPreferences("prefs_user_token") : this.userToken;
    }

    public void initializeRequestQueue() {
    }

    public void registerApplicationContext(Context context) {
        this.applicationContext = context;
        this.preferences = SDKPreferences.getInstance(this.applicationContext);
    }

    public void setAppName(String appName1) {
        this.appName = appName1;
    }


    public void setAppVr(String appVr1) {
        this.appVr = appVr1;
    }


    public void setAuthUserToken(String authUserToken1) {
        this.authUserToken = authUserToken1;
    }


    public void setClientID(String clientId1) {
        this.clientId = clientId1;
    }


    /**
     * Both QC and unit-QC map to HostUrls.QC_URL. Any other value leaves baseHostUrl unchanged,
     * but clientId is still replaced, overwriting what setClientID stored.
     */
    public void setHostDetails(KitabooHostUrl requestType, String clientId) {
        if (requestType == KitabooHostUrl.SDK_PROD_URL) {
            this.baseHostUrl = HostUrls.PROD_URL;
        } else if (requestType == KitabooHostUrl.SDK_QC_URL) {
            this.baseHostUrl = HostUrls.QC_URL;
        } else if (requestType == KitabooHostUrl.SDK_UNITQC_URL) {
            this.baseHostUrl = HostUrls.QC_URL;
        }
        this.clientId = clientId;
    }


    public void setRoleName(String roleName1) {
        this.roleName = roleName1;
    }

    public void setStoragePath(String storagePath1) {
        this.storagePath = storagePath1;
    }

    /**
     * Throws NullPointerException if registerApplicationContext has not run, because preferences
     * is still null.
     */
    public void setUserID(long userId) {
        this.userId = userId;
        preferences.savePreferences("prefs_user_id", String.valueOf(userId));
    }


    public void setUserToken(String userToken) {
        this.userToken = userToken;
        preferences.savePreferences("prefs_user_token", userToken);
    }

}
