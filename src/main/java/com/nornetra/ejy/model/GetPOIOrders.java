/*
 * Holds two codes and a POIOrders payload: a count and a list of POIOrder rows whose fields are
 * all strings.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

public class GetPOIOrders {
    public String resCode;
    public String errCode;
    public POIOrders resData;

    /**
     * This is a non-static inner class, so creating one with new needs an enclosing GetPOIOrders
     * instance.
     */
    public class POIOrders {
        public String count;
        public ArrayList<POIOrder> list = new ArrayList<>();
    }

    public class POIOrder {
        public String orderId;
        public String state;
        public String itemDesc;
        public String totalPrice;
        public String orderDate;
        public String countNo;
    }
}
