/*
 * Robolectric tests of SearchStringsHelper on JSON built by the helpers below. The input is one
 * array holding three arrays: tag groups, group lines linking a tag to a group, and tags. The
 * first test checks the listed order (live tags and tags grouped under a live group, then live
 * groups) and what findAllLinkedTags returns for a group and for a tag. The second checks that
 * text that is not JSON gives an empty list, and that a malformed line or group drops the lines or
 * groups while tags are still listed.
 */
package com.selvibex.core.api;

import static org.junit.Assert.assertEquals;

import com.selvibex.core.entities.SearchTagItem;
import com.selvibex.core.entities.TagItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchStringsHelperTest {

	/**
	 * Shared timestamp fields, so each helper writes a complete object.
	 */
	private static final String DATES = "\"created_at\":\"2012-03-01T10:00:00Z\",\"updated_at\":\"2012-03-01T10:00:00Z\"";

	@Test
	public void listsLiveAndGroupedTagsThenGroupsAndLinksGroupTags() {
		// Group 1 is live and group 2 is not; lines link tags 2 and 3 to group 1; tag 1 is live
		// and tags 2, 3 and 4 are not.
		String json = "[[" + group(1, "Outdoors", true) + "," + group(2, "Old groups", false) + "],["
				+ line(1, 2, 1) + "," + line(2, 3, 1) + "],["
				+ tag(1, "City Hall", true) + "," + tag(2, "Trails", false) + "," + tag(3, "Canyons", false) + ","
				+ tag(4, "Retired", false) + "]]";
		SearchStringsHelper helper = new SearchStringsHelper(json);

		List<SearchTagItem> list = helper.getTagList();
		// Tag 1 is listed for being live, tags 2 and 3 for being in live group 1, then group 1
		// itself. Tag 4 is neither live nor grouped and group 2 is not live, so neither appears.
		assertEquals("[City Hall, Trails, Canyons, Outdoors]", list.toString());
		assertEquals(true, list.get(3).isTagGroup());
		// A group links to the tags its lines name; a plain tag links only to itself.
		assertEquals("[Trails, Canyons]", tagLabels(helper.findAllLinkedTags(list.get(3))));
		assertEquals("[City Hall]", tagLabels(helper.findAllLinkedTags(list.get(0))));
	}

	@Test
	public void malformedPartsLeaveTheRestListed() {
		assertEquals("[]", new SearchStringsHelper("not json").getTagList().toString());

		// A line without tag_id.
		String badLine = "{\"tag_group_line\":{\"id\":2,\"tag_group_id\":1," + DATES + "}}";
		SearchStringsHelper noLines = new SearchStringsHelper("[[" + group(1, "Outdoors", true) + "],[" + line(1, 2, 1) + ","
				+ badLine + "],[" + tag(1, "City Hall", true) + "," + tag(2, "Trails", false) + "]]");
		List<SearchTagItem> list = noLines.getTagList();
		// With the bad line present, no line is used: tag 2 is no longer listed and the group
		// links to no tags.
		assertEquals("[City Hall, Outdoors]", list.toString());
		assertEquals("[]", tagLabels(noLines.findAllLinkedTags(list.get(1))));

		// A group without weight and label.
		String badGroup = "{\"tag_group\":{\"id\":2,\"live\":true," + DATES + "}}";
		SearchStringsHelper noGroups = new SearchStringsHelper("[[" + badGroup + "],[" + line(1, 2, 1) + "],["
				+ tag(1, "City Hall", true) + "," + tag(2, "Trails", false) + "]]");
		// With the groups dropped, no group entry is listed, while tag 2, named by a line, still
		// is.
		assertEquals("[City Hall, Trails]", noGroups.getTagList().toString());
	}

	private static String group(int id, String label, boolean live) {
		return "{\"tag_group\":{\"id\":" + id + ",\"weight\":" + id + ",\"live\":" + live + ",\"label\":\"" + label + "\"," + DATES + "}}";
	}

	private static String line(int id, int tag, int group) {
		return "{\"tag_group_line\":{\"id\":" + id + ",\"tag_id\":" + tag + ",\"tag_group_id\":" + group + "," + DATES + "}}";
	}

	private static String tag(int id, String label, boolean live) {
		return "{\"tag\":{\"id\":" + id + ",\"weight\":" + id + ",\"live\":" + live + ",\"label\":\"" + label + "\"," + DATES + "}}";
	}

	/**
	 * Reduces items to their labels so the result compares as text with the expected list.
	 */
	private static String tagLabels(List<TagItem> items) {
		List<String> labels = new ArrayList<String>();
		for (TagItem item : items) {
			labels.add(item.getLabel());
		}
		return labels.toString();
	}
}
