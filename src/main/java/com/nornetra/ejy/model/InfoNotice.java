/*
 * A flat record whose fields are ints except for the bigimg string.
 */
package com.nornetra.ejy.model;

public class InfoNotice {
    public int id;
    public int sortno;
    public int contentid;
    public int updator;
    public int state;
    public int modelid;
    public String bigimg;
    public int creator;

    public InfoNotice() {
    }

    /**
     * Seven of the eight parameters are ints, so swapped arguments still compile; callers must
     * keep this exact order.
     */
    public InfoNotice(int id, int sortno, int contentid, int updator, int state,
                      int modelid, String bigimg, int creator) {
        this.id = id;
        this.sortno = sortno;
        this.contentid = contentid;
        this.updator = updator;
        this.state = state;
        this.modelid = modelid;
        this.bigimg = bigimg;
        this.creator = creator;
    }
}
