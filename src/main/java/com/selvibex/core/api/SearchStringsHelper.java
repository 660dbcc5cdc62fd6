/*
 * Parses a search payload of three arrays into item lists: tag groups, tag group lines that link
 * tags to groups, and tags. It then answers which entries to offer as search suggestions and which
 * tags a chosen suggestion stands for. All parsing happens in the constructor, and the other
 * methods only read the lists it built. Lines are the only link between groups and tags.
 * getTagList uses the tag-to-group map built from them, and findAllLinkedTags scans them to expand
 * a group. Parse errors are logged, not thrown, and leave the affected lists null.
 */
package com.selvibex.core.api;

import android.util.Log;

import com.selvibex.core.entities.SearchTagItem;
import com.selvibex.core.entities.TagGroupItem;
import com.selvibex.core.entities.TagGroupLineItem;
import com.selvibex.core.entities.TagItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchStringsHelper {
    /**
     * Stays null when the constructor's input isn't a JSON array.
     */
    private JSONArray root;
    private List<TagGroupItem> tagGroupList;
    private List<TagGroupLineItem> tagGroupLineList;
    private List<TagItem> tagList;
    /**
     * Maps tag id to group id. It is non-null whenever tagList is, because initLists sets both in
     * the same try block.
     */
    private Map<Integer, Integer> tagGroupMap;

    /**
     * A bad payload doesn't throw here. It yields an object whose getters return null.
     */
    public SearchStringsHelper(String jsonData) {
        initRoot(jsonData);
        initLists();
    }

    private static final String TAG_GROUP_PROPERTY = "tag_group";
    private static final String ID = "id";
    private static final String UPDATED_AT = "updated_at";
    private static final String WEIGHT = "weight";
    private static final String LIVE = "live";
    private static final String LABEL = "label";
    private static final String CREATED_AT = "created_at";
    private static final String TAG_GROUP_LINE_PROPERTY = "tag_group_line";
    private static final String TAG_ID = "tag_id";
    private static final String TAG_GROUP_ID = "tag_group_id";
    private static final String TAG_PROPERTY = "tag";
    private static final String QUERY = "query";

    public Map<Integer, Integer> getTagGroupMap() {
        return tagGroupMap;
    }

    public List<TagGroupItem> getTagGroupList() {
        return tagGroupList;
    }

    public List<TagGroupLineItem> getTagGroupLineList() {
        return tagGroupLineList;
    }

    /**
     * A group expands to every tag a line links to it, in line order. A single tag gives a list
     * holding just itself.
     */
    public List<TagItem> findAllLinkedTags(SearchTagItem item) {
        List<TagItem> linkedTags = new ArrayList<TagItem>();
        if (item.isTagGroup()) {
            List<TagItem> tags = getTagsInGroups(item.getTagGroupItem());
            linkedTags.addAll(tags);
        } else {
            linkedTags.add(item.getTagItem());
        }
        return linkedTags;
    }

    /**
     * Offers live tags, plus non-live tags that belong to some group, followed by live groups;
     * non-live groups are left out. Example: tag 5 is not live but appears in a line, while tag 6
     * is not live and appears in none, so only 5 is added. If tags failed to parse, the result is
     * empty even when groups parsed.
     */
    public List<SearchTagItem> getTagList() {
        List<SearchTagItem> resultsList = new ArrayList<SearchTagItem>();
        if (tagList != null) {
            for (TagItem item : tagList) {
                if (item == null) {
                    continue;
                }
                if (item.isLive()) {
                    resultsList.add(new SearchTagItem(item));
                } else {
                    // The map exists here, since initLists built it in the same step that set
                    // tagList.
                    if (getTagGroupMap().get(item.getId()) != null) {
                        resultsList.add(new SearchTagItem(item));
                    }
                }
            }
            for (TagGroupItem tagGroup : tagGroupList != null ? tagGroupList : new ArrayList<TagGroupItem>()) {
                if (tagGroup == null) {
                    continue;
                }
                if (tagGroup.isLive()) {
                    resultsList.add(new SearchTagItem(tagGroup));
                }
            }
            return resultsList;
        } else {
            return resultsList;
        }
    }

    /**
     * A tag listed in several groups keeps only the last line's group id. Callers here only test
     * whether a key exists. Lines that failed to parse give an empty map.
     */
    private Map<Integer, Integer> setTagGroupMap(List<TagGroupLineItem> tagGroupLineList) {
        tagGroupMap = new HashMap<Integer, Integer>();
        for (TagGroupLineItem item : tagGroupLineList != null ? tagGroupLineList : new ArrayList<TagGroupLineItem>()) {
            tagGroupMap.put(item.getTagId(), item.getTagGroupId());
        }
        return tagGroupMap;
    }

    /**
     * A tag linked to the group by two lines appears twice in the result.
     */
    private List<Integer> getTagIdsInGroup(TagGroupItem tagGroup) {
        List<Integer> tagIds = new ArrayList<Integer>();
        for (TagGroupLineItem tagGroupLineItem : tagGroupLineList != null ? tagGroupLineList : new ArrayList<TagGroupLineItem>()) {
            if (tagGroupLineItem.getTagGroupId() == tagGroup.getId()) {
                tagIds.add(tagGroupLineItem.getTagId());
            }
        }
        return tagIds;
    }

    /**
     * Ids with no matching tag are dropped, so the result can be shorter than the id list.
     */
    private List<TagItem> getTagsInGroups(TagGroupItem tagGroup) {
        List<TagItem> tagsList = new ArrayList<TagItem>();
        List<Integer> tagIds = getTagIdsInGroup(tagGroup);
        for (Integer tagId : tagIds) {
            TagItem tag = findTagById(tagId);
            if (tag != null) {
                tagsList.add(tag);
            }
        }
        return tagsList;
    }

    /**
     * Linear search that returns the first tag with this id, or null.
     */
    private TagItem findTagById(Integer tagId) {
        for (TagItem item : tagList) {
            if (item.getId() == tagId) {
                return item;
            }
        }
        return null;
    }

    private void initRoot(String jsonData) {
        try {
            root = new JSONArray(jsonData);
        } catch (JSONException je) {
            Log.e("SearchStringHelper", String.format("creating root: %s", je.toString()));
        }
    }

    private JSONArray getRoot() {
        return root;
    }

    // The root array holds tag groups, tag group lines and tags, in that order. Without a root
    // every list stays null.
    private void initLists() {
        if (getRoot() == null) {
            return;
        }
        try {
            // All three arrays are fetched before any field is assigned. A missing one therefore
            // leaves every list null rather than half set.
            JSONArray tagGroupJSONArray = getRoot().getJSONArray(0);
            JSONArray tagGroupLineJSONArray = getRoot().getJSONArray(1);
            JSONArray tagJSONArray = getRoot().getJSONArray(2);
            this.tagGroupList = getTagGroups(tagGroupJSONArray);
            this.tagGroupLineList = getTagGroupLines(tagGroupLineJSONArray);
            this.tagList = getTags(tagJSONArray);
            // Runs last so that the map reflects the lines just parsed.
            setTagGroupMap(tagGroupLineList);
        } catch (JSONException je) {
            Log.e("Search strings helper", String.format("error while initializing search string : %s", je.toString()));
        }
    }

    /**
     * Each element wraps its group under "tag_group". One bad entry discards the whole section and
     * returns null.
     */
    private List<TagGroupItem> getTagGroups(JSONArray tagGroupList) {
        List<TagGroupItem> list = new ArrayList<TagGroupItem>();
        try {

            int count = tagGroupList.length();
            for (int i = 0; i < count; i++) {
                JSONObject tagGroupInfo;
                tagGroupInfo = tagGroupList.getJSONObject(i).getJSONObject(TAG_GROUP_PROPERTY);
                TagGroupItem tagGroupItem = new TagGroupItem();
                tagGroupItem.setId(tagGroupInfo.getInt(ID));
                tagGroupItem.setUpdateAt(tagGroupInfo.getString((UPDATED_AT)));
                tagGroupItem.setWeight(tagGroupInfo.getInt(WEIGHT));
                tagGroupItem.setLive(tagGroupInfo.getBoolean(LIVE));
                tagGroupItem.setLabel(tagGroupInfo.getString(LABEL));
                tagGroupItem.setCreatedAt(tagGroupInfo.getString(CREATED_AT));
                list.add(tagGroupItem);
            }

            return list;
        } catch (JSONException je) {
            Log.e("tag_group", "error occurs while parsing json object");
            return null;
        }
    }

    /**
     * Each element wraps its line under "tag_group_line". One bad entry discards every line, which
     * also leaves the tag-to-group map empty.
     */
    private List<TagGroupLineItem> getTagGroupLines(JSONArray tagGroupLineList) {
        List<TagGroupLineItem> list = new ArrayList<TagGroupLineItem>();
        try {
            int count = tagGroupLineList.length();
            for (int i = 0; i < count; i++) {
                JSONObject tagGroupLineInfo;
                tagGroupLineInfo = tagGroupLineList.getJSONObject(i).getJSONObject(TAG_GROUP_LINE_PROPERTY);
                TagGroupLineItem tagGroupLineItem = new TagGroupLineItem();
                tagGroupLineItem.setId(tagGroupLineInfo.getInt(ID));
                tagGroupLineItem.setTagId(tagGroupLineInfo.getInt(TAG_ID));
                tagGroupLineItem.setTagGroupId(tagGroupLineInfo.getInt(TAG_GROUP_ID));
                tagGroupLineItem.setUpdateAt(tagGroupLineInfo.getString((UPDATED_AT)));
                tagGroupLineItem.setCreatedAt(tagGroupLineInfo.getString(CREATED_AT));

                list.add(tagGroupLineItem);
            }

            return list;
        } catch (JSONException je) {
            Log.e("tag_group line", "error occurs while parsing json object");
            return null;
        }
    }

    /**
     * Each element wraps its tag under "tag". One bad entry makes the result null, which turns
     * getTagList into an empty list.
     */
    private List<TagItem> getTags(JSONArray tagList) {
        List<TagItem> list = new ArrayList<TagItem>();
        try {
            int count = tagList.length();
            for (int i = 0; i < count; i++) {
                JSONObject tagInfo;
                tagInfo = tagList.getJSONObject(i).getJSONObject(TAG_PROPERTY);
                TagItem tagItem = new TagItem();
                tagItem.setId(tagInfo.getInt(ID));
                tagItem.setUpdateAt(tagInfo.getString((UPDATED_AT)));
                tagItem.setWeight(tagInfo.getInt(WEIGHT));
                tagItem.setLive(tagInfo.getBoolean(LIVE));
                tagItem.setLabel(tagInfo.getString(LABEL));
                tagItem.setCreatedAt(tagInfo.getString(CREATED_AT));
                list.add(tagItem);
            }

            return list;
        } catch (JSONException je) {
            Log.e("tag", "error occurs while parsing json object");
            return null;
        }
    }
}
