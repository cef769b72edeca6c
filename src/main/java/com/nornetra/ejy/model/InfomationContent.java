/*
 * A serializable content record whose public fields are also reachable through matching getters
 * and setters. Both routes read and write the same field. comments starts as an empty list but can
 * be replaced with null by the constructor or setComments.
 */
package com.nornetra.ejy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class InfomationContent implements Serializable{
    /**
     * Fixing this value keeps previously serialized objects readable after compatible edits;
     * changing it rejects them.
     */
    private static final long serialVersionUID = 201603231010L;
    public String modelname;
    public String sumcount;
    /**
     * contentid is a String while id is an int, so the two cannot be compared without conversion.
     */
    public String contentid;
    public int browseno;
    public int state;
    public String img;
    public int modelid;
    public String creatorname;
    public int creator;
    public String content;
    public int id;
    public String title;
    public int praiseno;
    public int flag;
    public String isdz;
    public String updatorDate;
    public String createDate;
    public String updatorname;
    /**
     * Serializing this object also serializes each Comment in the list, so Comment must be
     * Serializable or writing fails with NotSerializableException.
     */
    public ArrayList<Comment> comments = new ArrayList<>();

    public InfomationContent() {
    }

    /**
     * Many adjacent parameters share a type (String or int), so swapping two arguments compiles
     * silently. Callers must match this order exactly.
     */
    public InfomationContent(String modelname, String sumcount, String contentid, int browseno, int state, String img, int modelid, String creatorname, int creator, String content, int id, String title, int praiseno, int flag, String isdz, String updatorDate, String createDate, String updatorname, ArrayList<Comment> comments) {
        this.modelname = modelname;
        this.sumcount = sumcount;
        this.contentid = contentid;
        this.browseno = browseno;
        this.state = state;
        this.img = img;
        this.modelid = modelid;
        this.creatorname = creatorname;
        this.creator = creator;
        this.content = content;
        this.id = id;
        this.title = title;
        this.praiseno = praiseno;
        this.flag = flag;
        this.isdz = isdz;
        this.updatorDate = updatorDate;
        this.createDate = createDate;
        this.updatorname = updatorname;
        this.comments = comments;
    }

    public String getModelname() {
        return modelname;
    }

    public void setModelname(String modelname) {
        this.modelname = modelname;
    }

    public String getSumcount() {
        return sumcount;
    }

    public void setSumcount(String sumcount) {
        this.sumcount = sumcount;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public int getBrowseno() {
        return browseno;
    }

    public void setBrowseno(int browseno) {
        this.browseno = browseno;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getModelid() {
        return modelid;
    }

    public void setModelid(int modelid) {
        this.modelid = modelid;
    }

    public String getCreatorname() {
        return creatorname;
    }

    public void setCreatorname(String creatorname) {
        this.creatorname = creatorname;
    }

    public int getCreator() {
        return creator;
    }

    public void setCreator(int creator) {
        this.creator = creator;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPraiseno() {
        return praiseno;
    }

    public void setPraiseno(int praiseno) {
        this.praiseno = praiseno;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getIsdz() {
        return isdz;
    }

    public void setIsdz(String isdz) {
        this.isdz = isdz;
    }

    public String getUpdatorDate() {
        return updatorDate;
    }

    public void setUpdatorDate(String updatorDate) {
        this.updatorDate = updatorDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUpdatorname() {
        return updatorname;
    }

    public void setUpdatorname(String updatorname) {
        this.updatorname = updatorname;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this object.
     */
    public ArrayList<Comment> getComments() {
        return comments;
    }

    /**
     * Stores the given reference without copying it, null included.
     */
    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }
}
