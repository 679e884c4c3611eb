/*
 * Enumerates message kinds as 64-bit masks: each basic kind owns one bit, None is zero, and each
 * group kind ORs together the masks of kinds declared before it. Lookup by text tries the exact
 * constant name, then a decimal mask value, and otherwise falls back to a default; the parse
 * methods forward to that lookup.
 */
package com.dormerex.model;

import android.text.TextUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public enum TaplerMessageType {

    /**
     * The no-argument constructor gives None the mask 0, so a numeric lookup of "0" returns it.
     */
    None,

    /** 
     * Check-in Message
     */
    CheckIn(0),

    /**
     * Post Comment Message
     */
    PostComment(1),

    /**
     * Follow Message
     */
    Follow(2),

    /**
     * BeFollow Message
     */
    BeFollow(3),

    /**
     * Digg Message
     */
    Digg(4),

    /**
     * GetBadge Message
     */
    GetBadge(5),

    /**
     * BeMayor Message
     */
    BeMayor(6),

    /**
     * Register Message
     */
    Register(7),

    /**
     * Install Message
     */
    Install(8),

    /**
     * Update Message
     */
    Update(9),

    /**
     * Remove Message
     */
    Remove(10),

    /**
     * Playing Message
     */
    Playing(11),

    /**
     * GetHighScore Message
     */
    GetHighScore(12),

    /**
     * Groups may use only constants declared above them, since enum constants are initialized in
     * order; here GetBadge (1 << 5 = 32) | BeMayor (1 << 6 = 64) = 96.
     */
    PublicSocialMessages(GetBadge.value() | BeMayor.value()),

    PrivateSocialMessages(Follow.value() | BeFollow.value()),

    ApplicationComment(PostComment.value()),

    /**
     * CheckIn 1 | Install 256 | Update 512 | Remove 1024 = 1793.
     */
    ApplicationActivities(CheckIn.value() | Install.value() | Update.value()
            | Remove.value()),

    ApplicationMessages(ApplicationComment.value()
            | ApplicationActivities.value()),

    GameMessages(Playing.value() | GetHighScore.value()),

    OwnerMessages(PrivateSocialMessages.value()
            | PublicSocialMessages.value() | ApplicationMessages.value()
            | GameMessages.value()),

    ViewerMessages(PublicSocialMessages.value()
            | ApplicationMessages.value()),

    FollowingMessages(ViewerMessages.value() | GameMessages.value()),

    /**
     * Same mask as ViewerMessages, so a numeric lookup of that value returns ViewerMessages, the
     * earlier match.
     */
    RecentMessages(PublicSocialMessages.value()
            | ApplicationMessages.value());

    private long mValue;

    public final long value() {
        return mValue;
    }

    private TaplerMessageType(long value) {
        this.mValue = value;
    }

    /**
     * Int arguments are bit positions, e.g. 3 gives 1L << 3 = 8; group constants pass long
     * expressions and so reach the long constructor directly.
     */
    private TaplerMessageType(int bit) {
        this(1L << bit);
    }

    private TaplerMessageType() {
        this(0L);
    }

    public static TaplerMessageType valueOf(String name,
            TaplerMessageType defaultValue) {
        TaplerMessageType result = null;
        if (TextUtils.isEmpty(name) == true) {
            result = defaultValue;
        } else {
            try {
                result = TaplerMessageType.valueOf(name);
            } catch (IllegalArgumentException e) {
                try {
                    long value = Long.valueOf(name);
                    TaplerMessageType[] values = TaplerMessageType.values();
                    // The first match in declaration order wins when masks are equal: "2" yields
                    // PostComment, not ApplicationComment.
                    for (TaplerMessageType format : values) {
                        if (format.value() == value) {
                            result = format;
                            break;
                        }
                    }

                    if (result == null) {
                        result = defaultValue;
                    }
                } catch (NumberFormatException e2) {
                    result = defaultValue;
                }
            }
        }

        return result;
    }

    public static TaplerMessageType parse(String name,
            TaplerMessageType defaultValue) {
        return TaplerMessageType.valueOf(name, defaultValue);
    }

    public static TaplerMessageType parse(String name) {
        return TaplerMessageType.valueOf(name, None);
    }
}
