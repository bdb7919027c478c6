/*
 * Orders SectionListItem objects by comparing their section strings; both arguments are cast, so
 * other types throw ClassCastException.
 */
package com.zalrevel.listview;

import java.util.Comparator;

public class ItemSortComparator implements Comparator {

	@Override
	public int compare(Object s0, Object s1) {
		SectionListItem s0Items = (SectionListItem) s0;  
        SectionListItem s1Items = (SectionListItem) s1;  
        
        return s0Items.section.compareTo(s1Items.section);
	}

}
