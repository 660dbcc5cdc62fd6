/*
 * Wraps either a tag or a tag group behind one label and weight; isTagGroup records which of the
 * two fields is set and decides which one getLabel reads.
 */
package com.selvibex.core.entities;

public class SearchTagItem {
	
	private TagItem tagItem;
	private TagGroupItem tagGroupItem;
	private boolean isTagGroup = false;
	/**
	 * Copied from the wrapped item when this object is built, so later weight changes on that item
	 * are not seen here.
	 */
	private int weight = 0;
	public SearchTagItem(TagGroupItem item)
	{
		tagGroupItem = item;
		 isTagGroup = true;
		 weight = item.getWeight();
	}
	
	public SearchTagItem(TagItem item)
	{
		tagItem = item;
		 isTagGroup = false;
		 weight = item.getWeight();
	}
	
	public TagItem getTagItem()
	{
		return tagItem;
	}
	
	public TagGroupItem getTagGroupItem()
	{
		return tagGroupItem;
	}
	
	public boolean isTagGroup()
	{
		return isTagGroup;
	}
	
	public int getWeight()
	{
		return weight;
	}
		
	public String getLabel()
	{
		return isTagGroup?tagGroupItem.getLabel():tagItem.getLabel();
	}
	
	@Override
    public String toString() {
		return getLabel();
    }

}
