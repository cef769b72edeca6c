/*
 * Holds codes and a FormatTypes payload; with no constructor, every field starts null.
 */
package com.nornetra.ejy.model;

import com.nornetra.ejy.line.FormatTypes;

public class GetFormatTypeList {
    public String resCode;
    public String errCode;
    public String serviceCode;
    public FormatTypes resData;
}
