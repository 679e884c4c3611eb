/*
 * Declares the account operations, namely sign-up, sign-in and sign-out, email and user-name
 * checks, profiles, password change and recovery, and user search. It also declares the path
 * segments and kind strings these use. The sign-up, sign-in, sign-out, check and recovery paths
 * already begin with "taplers/", while PATH_API_TAPLERS is the bare base segment that
 * TaplerServiceClient places before a user id.
 */
package com.dormerex.services.tapler;

import com.dormerex.model.TaplerCredential;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.List;

@SdkExportModules(SdkModule.None)
public interface TaplerUserService {
    public static final String PATH_API_TAPLERS_SIGN_UP = "taplers/signup";
    public static final String PATH_API_TAPLERS_SIGN_IN = "taplers/signin";
    public static final String PATH_API_TAPLERS_SIGN_OUT = "taplers/signout";
    public static final String PATH_API_TAPLERS_ACCOUNT_CHECKS = "taplers/accountchecks";
    public static final String PATH_API_TAPLERS_PASSWORD_RECOVERY = "taplers/recovery-password";
    /**
     * Serves as the first path segment for every per-user call in TaplerServiceClient, followed by
     * the user id.
     */
    public static final String PATH_API_TAPLERS = "taplers";

    public static final String TAPLER_GENDER_REGISTER = "unknown";
    public static final String TAPLER_GENDER_MALE = "male";
    public static final String TAPLER_GENDER_FEMALE = "female";

    public static final String TAPLER_KIND_REGISTER = "register";
    public static final String TAPLER_KIND_UNREGISTER = "unregister";
    public static final String TAPLER_KIND_AUTO = "auto";

    public static final String TAPLER_CHECK_KIND_EMAIL = "email";
    public static final String TAPLER_CHECK_KIND_USER_NAME = "username";

    public static final String TAPLER_UPDATE_KIND_PROFILE = "profile";
    public static final String TAPLER_UPDATE_KIND_PASSWORD = "password";

    /**
     * There are two sign-up forms: one from an app identifier with a flag, and one from an
     * existing owner plus a credential.
     */
    public TaplerOwner signUp(String appGuid, boolean isNamed);

    public TaplerOwner signUp(TaplerOwner owner, TaplerCredential credential);

    public TaplerOwner signIn(String userName, String password);

    /**
     * This sign-in overload takes an extra kind string alongside the user name and password.
     */
    public TaplerOwner signIn(String userName, String password, String kind);

    public void signOut(TaplerOwner user);

    /**
     * The check methods answer with a boolean; TAPLER_CHECK_KIND_EMAIL and
     * TAPLER_CHECK_KIND_USER_NAME name the two kinds of check.
     */
    public boolean checkEmail(String email);

    public boolean checkUserName(String userName);

    public List<TaplerOwner> getProfiles(String userId);

    public TaplerOwner updateProfile(TaplerOwner user);

    public TaplerOwner changePassword(TaplerOwner user, String originPassword, String newPassword);

    public boolean requestRecoveryMail(String email);

    /**
     * User search is paged by a start index and a length, like the social listings.
     */
    public List<TaplerUser> searchUsers(String userName, int startIndex, int length);

}
