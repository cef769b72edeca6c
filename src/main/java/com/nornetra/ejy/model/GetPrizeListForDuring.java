/*
 * Holds two codes and a payload: a count string plus a list of PrizeForDuring rows. Each row is a
 * flat set of strings, with no behaviour of its own.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

public class GetPrizeListForDuring {
    public String resCode;
    public String errCode;
    public PrizeListForDuring resData;

    public class PrizeListForDuring {
        public String count;
        public ArrayList<PrizeForDuring> list = new ArrayList<>();
    }

    /**
     * This is a non-static inner class, so building one directly with new needs an enclosing
     * GetPrizeListForDuring instance. Every field starts null.
     */
    public class PrizeForDuring {
        public String during_id;
        public String prize_id;
        public String during_name;
        public String prize_name;
        public String prize_img;
        public String prize_bigImg;
        public String prize_info;
        public String during_type;
        public String nickName;
        public String createdate;
        public String releaseId;
        public String creatorId;
    }
}
