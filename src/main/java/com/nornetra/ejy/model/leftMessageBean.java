/*
 * Public-field result code, error code and nested payload. The payload pairs an int count with an
 * entry list that starts empty.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

/**
 * 留言板返回
 */
public class leftMessageBean {
	public String resCode;
	public String errCode;
	public LeftMessageList resData;

	public static class LeftMessageList {
		public int count;
		public ArrayList<leftMessage> list = new ArrayList<leftMessage>();
	}
}
