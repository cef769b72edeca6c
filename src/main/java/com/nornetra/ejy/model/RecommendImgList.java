/*
 * Both classes are serializable. The list starts empty, so a newly built instance never holds a
 * null list, and each nested entry carries only an image name.
 */
package com.nornetra.ejy.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 推荐图片分类及其图片
 */
public class RecommendImgList implements Serializable {
	private static final long serialVersionUID = 1L;

	public String typeName;
	public ArrayList<RecommendImg> list = new ArrayList<RecommendImg>();

	public static class RecommendImg implements Serializable {
		private static final long serialVersionUID = 1L;

		public String img_name;
	}
}
