package com.bravanor.kazhu.widget.citywidget;

/**
 * One row of a sectioned list: the item and the title of the section it falls under. Rows of one
 * section must be next to each other.
 */
public class SectionListItem {

	public Object item;
	public String section;
	/**
	 * Passed as 0 by every caller; nothing reads it.
	 */
	public int type;

	public SectionListItem(Object item, String section, int type) {
		this.item = item;
		this.section = section;
		this.type = type;
	}

	@Override
	public String toString() {
		return String.valueOf(item);
	}
}
