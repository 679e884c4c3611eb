package com.dormerex.model;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Challenge Square, a place where a game challenge could be created.
 * ## Field ##
 * - **Square Id**, Id to identify square
 * - Square Title, Name of square
 * - Square Description, Short description of square
 */
@SdkExportModules(SdkModule.Challenge)
public class ChallengeSquare {

    /**
     * Square Id
     */
    private String mSquareId;

    /**
     * Human-readable title of square.
     */
    private String mSquareTitle;

    /**
     * Short description of square.
     */
    private String mSquareDescription;

    /**
     * Get id of square
     * 
     * @return square id
     */
    public final String getSquareId() {
        return mSquareId;
    }

    /**
     * Set square id
     * 
     * @param squareId
     */
    public final void setSquareId(String squareId) {
        this.mSquareId = squareId;
    }

    /**
     * Get title name of square.
     * 
     * @return square title
     */
    public final String getSquareTitle() {
        return mSquareTitle;
    }

    /**
     * Set title name of a square.
     * 
     * @param squareTitle
     */
    public final void setSquareTitle(String squareTitle) {
        this.mSquareTitle = squareTitle;
    }

    /**
     * Get description of square
     * 
     * @return square description
     */
    public final String getSquareDescription() {
        return mSquareDescription;
    }

    /**
     * Set short description of square.
     * 
     * @param squareDescription
     */
    public final void setSquareDescription(String squareDescription) {
        this.mSquareDescription = squareDescription;
    }

}
