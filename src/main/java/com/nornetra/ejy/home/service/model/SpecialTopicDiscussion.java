/*
 * Serializable record of one latest-discussion entry on a topic detail page, holding text and
 * voice fields plus local playback state.
 */
package com.nornetra.ejy.home.service.model;

import java.io.Serializable;

/**
 * 专题详情-最新讨论
 * 
 */
public class SpecialTopicDiscussion implements Serializable{

    private static final long serialVersionUID = 201705031117L;
    public String id;
    public String type;
    public String pid;
    public String content;
    public String creatorname;
    public String createdate;
    public String voiceseconds;
    public String replystr;
    /**
     * This field is not transient, so playback state is serialized along with the content.
     */
    public boolean isPlaying = false;
    public String seekPosition;// 语音播放位置标记

}
