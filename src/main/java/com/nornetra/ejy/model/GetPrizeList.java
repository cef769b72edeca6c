/*
 * Holds two codes and a PrizeList payload: a count string and a list of Prize rows.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

public class GetPrizeList {
    public String resCode;
    public String errCode;
    public PrizeList resData;

    /**
     * count is stored separately from list, so it can differ from list.size().
     */
    public class PrizeList {
        public String count;
        public ArrayList<Prize> list = new ArrayList<>();
    }

    public class Prize {
        public String during_prize_id;
        public String prize_id;
        public String prize_name;
        public String prize_img;
    }
}
