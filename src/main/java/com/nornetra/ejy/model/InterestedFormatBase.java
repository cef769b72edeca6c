/*
 * Holds two codes and an InterestedFormatList payload; all start null.
 */
package com.nornetra.ejy.model;

public class InterestedFormatBase {
    public String resCode;
    public String errCode;
    public InterestedFormatList resData;
}
