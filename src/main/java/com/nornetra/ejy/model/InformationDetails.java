/*
 * A detail record in which every field is a String, including the counts browseno, praiseno and
 * sumcount and the flags issc and isdz.
 */
package com.nornetra.ejy.model;

public class InformationDetails {
    public String id;
    public String title;
    public String content;
    public String img;
    public String sumcount;
    public String browseno;
    public String issc;
    public String praiseno;
    public String isdz;
    public String creatorname;
    public String createDate;
    public String isId;

    public InformationDetails() {
    }

    /**
     * All twelve parameters are Strings, so the compiler cannot catch arguments passed in the
     * wrong order; keep this sequence.
     */
    public InformationDetails(String id, String title, String content, String img, String sumcount, String browseno, String issc, String praiseno, String isdz, String creatorname, String createDate, String isId) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.img = img;
        this.sumcount = sumcount;
        this.browseno = browseno;
        this.issc = issc;
        this.praiseno = praiseno;
        this.isdz = isdz;
        this.creatorname = creatorname;
        this.createDate = createDate;
        this.isId = isId;
    }
}
