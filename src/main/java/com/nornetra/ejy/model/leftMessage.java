/*
 * One message-board entry with its answer: user id, name, nickname, portrait, message and answer
 * texts, state, both dates and format id.
 */
package com.nornetra.ejy.model;

/**
 * 留言信息
 * 
 */
public class leftMessage {
	public String userId;
	public String message_board;
	public String headPortrait;
	public String name;
	public String message_answer;
	public String message_board_state;
	public String message_answer_date;
	public String message_board_date;
	public String nickName;
	public String formatId;

}
