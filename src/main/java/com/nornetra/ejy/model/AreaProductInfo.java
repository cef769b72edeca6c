/*
 * Pairs a subject name with its text content for a product info section.
 */
package com.nornetra.ejy.model;

public class AreaProductInfo {
	
	public String subjectName;
	
	public String context;
}
