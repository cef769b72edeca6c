/*
 * Holds two codes and one Validate payload; all three start null.
 */
package com.nornetra.ejy.model;

public class GetValidate {
    public String resCode;
    public String errCode;
    public Validate resData;
}
