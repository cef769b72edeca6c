/*
 * Wrapper around a list of FormatType entries; the list starts empty.
 */
package com.nornetra.ejy.line;

import java.util.ArrayList;

public class FormatTypes {

	public ArrayList<FormatType> list = new ArrayList<FormatType>();

}
