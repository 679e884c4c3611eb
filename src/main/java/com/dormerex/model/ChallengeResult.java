package com.dormerex.model;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Challenge Result
 */
@SdkExportModules(SdkModule.Challenge)
public enum ChallengeResult {
    /**
     * Result that creator won receiver.
     */
    CREATOR_WIN,
    /**
     * Result that receiver won creator.
     */
    CREATOR_LOSE,
    /**
     * Result that both sides make the same score.
     */
    DRAW,
    /**
     * Result that is not known.
     */
    UNKNOWN
}
