/*
 * Holds two codes and a ResData payload, which has an int count and a list of ShopOrder rows.
 */
package com.nornetra.ejy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GetShopOrders {
    public String resCode;
    public String errCode;
    public ResData resData;

    public class ResData {
        /**
         * count is an int here, so a missing value reads as 0; it is kept apart from list.size().
         */
        public int count;
        public ArrayList<ShopOrder> list = new ArrayList<>();
    }

    /**
     * This is a non-static inner class, so new needs an enclosing GetShopOrders instance.
     */
    public class ShopOrder implements Serializable {
        /**
         * A fixed serialVersionUID keeps serialized orders readable across compatible edits.
         */
        private static final long serialVersionUID = 201703101541L;

        public String o_id;
        public String o_name;
        public String o_img;
        /**
         * o_state and o_type are shorts, and totalPrice is a float, unlike the string-typed
         * fields.
         */
        public short o_state;
        public short o_type;
        public String startDate;
        public String endDate;
        public String clubId;
        public String adultSum;
        public String childSum;
        public float totalPrice;
        public String createDate;
        public String orderNo;
        public String poiId;
        public String poiItemDesc;
        public String poiCount;
        public String userId;
    }
}
