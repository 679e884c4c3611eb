package com.dormerex.model;

import android.text.TextUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Status of a challenge.
 */
@SdkExportModules(SdkModule.Challenge)
public enum ChallengeStatus {
    // NOTE: parsing also accepts ordinals, so do not change the order of the
    // values.

    /**
     * None challenge status
     */
    None,
    /**
     * Challenge has been sent and waits for the receiver to accept or decline.
     */
    Pending,
    /**
     * Challenge has been accepted by the receiver.
     */
    Accepted,
    /**
     * Challenge has been completed.
     */
    Completed,
    /**
     * Challenge has expired.
     */
    Expired,
    /**
     * Challenge has been declined by the receiver.
     */
    Rejected,
    /**
     * Challenge has been canceled by the creator.
     */
    Canceled,
    /**
     * Challenge has been deleted.
     */
    Deleted;

    /**
     * Parse a status from its name or its ordinal, falling back to the default
     * value.
     */
    public static ChallengeStatus valueOf(String valueStr, ChallengeStatus defaultValue) {
        ChallengeStatus challengeStatus;
        if (TextUtils.isEmpty(valueStr)) {
            challengeStatus = defaultValue;
        } else {
            try {
                challengeStatus = ChallengeStatus.valueOf(valueStr);
            } catch (IllegalArgumentException e) {
                try {
                    int valueInt = Integer.valueOf(valueStr);
                    ChallengeStatus[] values = ChallengeStatus.values();
                    challengeStatus = valueInt >= 0 && valueInt < values.length ? values[valueInt] : defaultValue;
                } catch (NumberFormatException ne) {
                    challengeStatus = defaultValue;
                }
            }
        }
        return challengeStatus;
    }

    public static ChallengeStatus parse(String valueStr, ChallengeStatus defaultValue) {
        return valueOf(valueStr, defaultValue);
    }

    public static ChallengeStatus parse(String valueStr) {
        return ChallengeStatus.valueOf(valueStr, ChallengeStatus.None);
    }
}
