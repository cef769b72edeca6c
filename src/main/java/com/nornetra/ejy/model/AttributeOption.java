/*
 * Pairs an attribute name with its options, which are kept as one string.
 */
package com.nornetra.ejy.model;

public class AttributeOption {
	
	public String attributeName;
	
	public String attributeOptions;

	public AttributeOption(String attributeName, String attributeOptions) {
		this.attributeName = attributeName;
		this.attributeOptions = attributeOptions;
	}

}
