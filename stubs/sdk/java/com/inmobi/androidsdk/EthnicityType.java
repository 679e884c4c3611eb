// Stand-in for the legacy InMobi SDK's EthnicityType (com.inmobi.androidsdk): a delegate answer type.
package com.inmobi.androidsdk;

public enum EthnicityType {
}
