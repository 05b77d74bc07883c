/*
 * Holds nested enums that CyveriaAPI inherits and names without qualifying.
 */
package com.cyveria.android;

public class AVEnums {

    public enum Premium {
        Yes, No
    }

    public enum GH {
        /**
         * Its name() string is the campaign type passed to launchCampaign.
         */
        Word_of_Mouth
    }
}
