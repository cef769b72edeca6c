/*
 * Holds an int count and a list of InterestedFormat; the list starts null.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

public class InterestedFormatList {
    public int count;
    public ArrayList<InterestedFormat> list;
}
