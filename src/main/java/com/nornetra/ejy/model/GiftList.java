/*
 * Holds a count string and a list of GiftInfo; the list starts null.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

public class GiftList {
    public String count;
    public ArrayList<GiftInfo> list;
}
