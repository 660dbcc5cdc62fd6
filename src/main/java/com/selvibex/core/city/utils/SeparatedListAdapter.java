/*
 * Combines several adapters into one list and puts a header row before each section's rows.
 * Sections stay in insertion order in a LinkedHashMap, and header texts sit in a parallel
 * ArrayAdapter, so the n-th header view belongs to the n-th section. Every position method walks
 * the sections the same way: it subtracts each section's size, which is its item count plus one
 * header, until the position falls inside a section.
 */
package com.selvibex.core.city.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.utils.ViewUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter {

    private final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    private final ArrayAdapter<String> headers;
    private static final int TYPE_SECTION_HEADER = 0;
    private View emptyHeader;

    public SeparatedListAdapter(Context context) {
	headers = new ArrayAdapter<String>(context, R.layout.city_list_section);
	emptyHeader = ViewUtils.loadLayout(context, R.layout.city_empty_header_layout);
    }

    /**
     * A null title becomes a single space so it can serve as both a map key and a header text.
     */
    public void addSection(String section, Adapter adapter) {
	if (section == null)
	    section = " ";
	headers.add(section);
	sections.put(section, adapter);
    }

    /**
     * With sections of 3 and 2 items, position 0 is a header, 1-3 are the first section, 4 is a
     * header and 5-6 are the second section. For position 5, the first size of 4 is subtracted,
     * leaving 1, which maps to item 0 of the second section.
     */
    @Override
    public Object getItem(int position) {
	for (Object section : this.sections.keySet()) {
	    Adapter adapter = sections.get(section);
	    int size = adapter.getCount() + 1;

	    // check if position inside this section
	    if (position == 0)
		return section;
	    if (position < size)
		return adapter.getItem(position - 1);

	    // otherwise jump into next section
	    position -= size;
	}
	return null;
    }

    @Override
    public int getCount() {
	// total together all sections, plus one for each section header
	int total = 0;
	for (Adapter adapter : this.sections.values())
	    total += adapter.getCount() + 1;
	return total;
    }

    @Override
    public int getViewTypeCount() {
	// assume that headers count as one, then total all sections
	int total = 1;
	for (Adapter adapter : this.sections.values())
	    total += adapter.getViewTypeCount();
	return total;
    }

    /**
     * Headers use type 0, and each section's own types are shifted up by the type counts of the
     * sections before it, so all types stay distinct and below getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
	int type = 1;
	for (Object section : this.sections.keySet()) {
	    Adapter adapter = sections.get(section);
	    int size = adapter.getCount() + 1;

	    // check if position inside this section
	    if (position == 0)
		return TYPE_SECTION_HEADER;
	    if (position < size)
		return type + adapter.getItemViewType(position - 1);

	    // otherwise jump into next section
	    position -= size;
	    type += adapter.getViewTypeCount();
	}
	return -1;
    }

    public boolean areAllItemsSelectable() {
	return false;
    }

    @Override
    public boolean isEnabled(int position) {
	return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	int sectionnum = 0;
	for (String section : this.sections.keySet()) {
	    Adapter adapter = sections.get(section);
	    int size = adapter.getCount() + 1;

	    // check if position inside this section
	    if (position == 0) {
		View view = headers.getView(sectionnum, convertView, parent);
		// A blank header is shrunk to a maximum height of 2 only when it is the only section, so a
		// single untitled list shows almost no header bar.
		if ((section == null || section.trim().length() == 0) && sections.keySet().size() == 1) {
		    ((TextView) view).setMaxHeight(2);
		}
		return view;
	    }
	    if (position < size) {
		return adapter.getView(position - 1, convertView, parent);
	    }

	    // otherwise jump into next section
	    position -= size;
	    sectionnum++;
	}
	return null;
    }

    @Override
    public long getItemId(int position) {
	return position;
    }
}
