/*
 * Shows the listings of one category tab, chosen by an id in the launching intent, with a spinner
 * of that tab's feeds as filters, and opens DetailView for a tapped listing. init first looks the
 * tab up among the tabs cached by AppManager and finishes the activity when none matches. The
 * chosen tab, categoryToShow, then drives the request, the spinner entries, the section headers
 * and the activity name. doSearch fetches listings and sorts them by name. On the UI thread it
 * groups them into sections when the chosen feed defines any. The tapped listing travels to
 * DetailView as an intent extra keyed by the ListingEntity class name.
 */
package com.selvibex.ogden.views.city;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvibex.core.AppManager;
import com.selvibex.core.ViewHolder;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.entities.CategoryFeed;
import com.selvibex.core.city.entities.CategorySection;
import com.selvibex.core.city.entities.CategoryTab;
import com.selvibex.core.city.entities.ListingEntity;
import com.selvibex.core.city.utils.CityConstants;
import com.selvibex.core.city.utils.CityHttpUtils;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.city.utils.SearchItem;
import com.selvibex.core.city.utils.SeparatedListAdapter;
import com.selvibex.core.city.views.CityListView;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.ogden.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CategoryListView extends CityListView {

    /**
     * Prefix of the catch-all spinner entry; loadSubtypes appends the tab label or name to it.
     */
    private static final String ALL = " All";

    /**
     * Set only by findCategoryTab, and most of the overrides read it, so the tab has to be found
     * before they run.
     */
    private CategoryTab categoryToShow;

    private boolean tabWasFound;

    /**
     * Name of the tab whose rows never show the lower address line.
     */
    private  String CITY_DIRECTORY = "City Directory";

    @Override
    protected int getLayoutId() {
        return R.layout.custom_list_layout;
    }

    @Override
    protected void init() {
        String cityDirectoryTab = getString(R.string.tab_menu_city_directory_text);
        // The tab lookup comes before super.init; when no tab matches, the activity finishes and
        // returns without running the base setup at all.
        tabWasFound = findCategoryTab();
        if (!tabWasFound) {
            finish();
            return;
        }
        super.init();
        if (null == AppManager.instance().getCategoryTabs()) {
            loadCategories();
        }
        // For the tab named by the city directory string, the city selector and filter button are
        // set INVISIBLE, which hides them but keeps their space in the layout.
        if(categoryToShow.getName().equals(cityDirectoryTab)){
        	LinearLayout spinnerLayout = (LinearLayout) findViewById(R.id.city_selector_container);
        	spinnerLayout.setVisibility(View.INVISIBLE);
        	
        	ImageButton filterButton = (ImageButton) findViewById(R.id.city_filter_btn);
        	filterButton.setVisibility(View.INVISIBLE);
        }       
    }

    /**
     * Fetches every category tab and caches the parsed list in AppManager; nothing on this screen
     * waits for that result.
     */
    private void loadCategories() {
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                parseAndSetCategories(result);
            }
        };
        CityHttpUtils.getAllCategories(callback, AppConfig.instance().getListingApiKey());
    }

    private void parseAndSetCategories(final String s) {
        List<CategoryTab> categories = CityJSONParser.getCategories(s);
        AppManager.instance().setCategoryTabs(categories);
    }

    private boolean findCategoryTab() {
        // getInt returns 0 for a missing key, so a missing bundle, a missing extra and a zero id
        // all mean no tab.
        if (null != getIntent().getExtras() && getIntent().getExtras().getInt(CityConstants.CATEGORY_TAB_ID) != 0) {
            int categoryTabId = getIntent().getExtras().getInt(CityConstants.CATEGORY_TAB_ID);

            List<CategoryTab> tabs = AppManager.instance().getCategoryTabs();
            if (null != tabs) {
                for (CategoryTab tab : tabs) {
                    // Tabs are matched by the hashCode of their name, so the sender must put that
                    // same hash in the extra; the first tab whose hash matches wins.
                    if (tab.getName().hashCode() == categoryTabId) {
                        categoryToShow = tab;
                        registerCustomGroupEvent("Categories feed", "Categories feed param", getActivityName());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void doSearch(final String searchKey, String filterKey) {
        super.doSearch(searchKey, filterKey);

        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                final List<ListingEntity> items = CityJSONParser.getListingData(result);
                // Listings are sorted by name before grouping, so rows inside each section keep
                // alphabetical order.
                Collections.sort(items, new ListingsSortByName());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.switchViewsVisibility(cityList, listProgressBar);
                        setDataToListView(items, searchKey);
                    }
                });
            }

            @Override
            public void onError(final String message, Throwable exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.switchViewsVisibility(cityList, listProgressBar);
                        ViewUtils.showShortToast(CategoryListView.this, message);
                    }
                });
            }
        };

        String defaultFeed = categoryToShow.getDefaultFeed();
        // Only an exact, case-sensitive match with the default feed name takes the query-string
        // branch.
        if (null != defaultFeed && defaultFeed.equals(searchKey)) {
            // we have a defaultFeed and user chose it from the filter dropdown.
            CityHttpUtils.getCategoryData(callback, AppConfig.instance().getListingApiKey(),
                    categoryToShow.getQuery(), filterKey);
        } else {
            // we either do not have a defaultFeed or user chose other than
            // defaultFeed
            CityHttpUtils.getCategoryData(callback, AppConfig.instance().getListingApiKey(),
                    categoryToShow.getName(), searchKey, filterKey);
        }
    }

    @Override
    protected String getFilterViewName() {
        return categoryToShow.getName();
    }

    @Override
    protected void loadSubtypes(AsyncCallback<String> callback) {
        callback.onResult();
        // Spinner entries are built in a fixed order: the catch-all entry if the tab has an
        // all-feed, then the default feed, then each feed name in the tab's order. For a tab named
        // Parks with an empty label, the first entry is ALL + " " + "Parks", that is " All Parks".
        List<SearchItem> searchList = new ArrayList<SearchItem>();

        if (categoryToShow.hasAllFeed()) {
            String categoryTitle = categoryToShow.getName();
            if (null != categoryToShow.getLabel() && !categoryToShow.getLabel().equals("")) {
                categoryTitle = categoryToShow.getLabel();
            }
            String allText = ALL + " " + categoryTitle;
            searchList.add(new SearchItem(allText));
        }

        if (null != categoryToShow.getDefaultFeed()) {
            searchList.add(new SearchItem(categoryToShow.getDefaultFeed()));
        }

        List<CategoryFeed> feeds = categoryToShow.getFeeds();
        for (CategoryFeed feed : feeds) {
            searchList.add(new SearchItem(feed.getName()));
        }

        plugSpinnerView(searchList);
    }

    @Override
    protected void plugListView() {
        cityList.setItemsCanFocus(false);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                try {
                    // A failed cast or any other exception is reported as an error event, and
                    // nothing opens.
                    ListingEntity item = (ListingEntity) cityList.getItemAtPosition(index);
                    registerCustomEvent(item.getName());
                    Intent i = new Intent(getApplicationContext(), DetailView.class);
                    // The listing is passed under its class's canonical name, so whatever reads
                    // the extra in DetailView needs that same key.
                    i.putExtra(ListingEntity.class.getCanonicalName(), item);
                    startActivity(i);
                } catch (Exception e) {
                    String errorMessage = "Error while going to single city item" + (e != null ? e.getMessage() : " ");
                    registerErrorEvent(errorMessage);
                }
            }
        });
    }

    /**
     * Sections are used only when key names a feed of this tab that defines at least one section;
     * a null key or a feed without sections puts every listing in one section with a null header.
     */
    private void setDataToListView(List<ListingEntity> entities, String key) {
        SeparatedListAdapter adapter = new SeparatedListAdapter(this);
        List<CategorySection> sections = null;
        if (key != null) {
            List<CategoryFeed> feeds = categoryToShow.getFeeds();
            for (CategoryFeed feed : feeds) {
                if (key.equals(feed.getName())) {
                    sections = feed.getSections();
                    break;
                }
            }
        }
        if (sections != null && sections.size() > 0) {

            // A TreeMap orders section headers by name, not by the feed's section order.
            Map<String, ArrayList<ListingEntity>> listingsBySection = new TreeMap<String, ArrayList<ListingEntity>>();
            for (ListingEntity entity : entities) {
                String sectionName = null;
                String categoryName = entity.getCategory();
                for (CategorySection section : sections) {
                    // Each listing goes to the first section, in the feed's order, whose name is
                    // contained in its category; with sections Pool then Park, a category City
                    // Park lands under Park. Listings that match no section are left out of the
                    // list.
                    if (categoryName.contains(section.getName())) {
                        sectionName = section.getName();
                        break;
                    }
                }
                if (sectionName != null) {
                    if (listingsBySection.containsKey(sectionName)) {
                        ArrayList<ListingEntity> listOfEntities = listingsBySection.get(sectionName);
                        listOfEntities.add(entity);
                        listingsBySection.put(sectionName, listOfEntities);
                    } else {
                        ArrayList<ListingEntity> tempList = new ArrayList<ListingEntity>();
                        tempList.add(entity);
                        listingsBySection.put(sectionName, tempList);
                    }
                }
            }
            Iterator<String> itr = listingsBySection.keySet().iterator();
            while (itr.hasNext()) {
                String sectionName = itr.next();
                if (listingsBySection.get(sectionName) != null && listingsBySection.get(sectionName).size() != 0) {
                    adapter.addSection(sectionName, getCustomAdapter(listingsBySection.get(sectionName)));
                }
            }
        } else {
            adapter.addSection(null, getCustomAdapter(entities));
        }
        cityList.setAdapter(adapter);
    }

    private ArrayAdapter<ListingEntity> getCustomAdapter(final List<ListingEntity> items) {
        ArrayAdapter<ListingEntity> listAdapter = new ArrayAdapter<ListingEntity>(getApplicationContext(),
                android.R.layout.simple_list_item_1, items) {

            private LayoutInflater mInflater = LayoutInflater.from(CategoryListView.this);

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public ListingEntity getItem(int position) {
                return items.get(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder.CityListItem holder;

                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.city_list_item, null);

                    holder = new ViewHolder.CityListItem();
                    holder.setUpperLabel((TextView) convertView.findViewById(R.id.city_upper_text));
                    holder.setLowerLabel((TextView) convertView.findViewById(R.id.city_lower_text));

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder.CityListItem) convertView.getTag();
                }

                final ListingEntity item = items.get(position);

                if (item != null) {
                    holder.getUpperLabel().setText(item.getName());
                    
                    String lowerText = item.getAddress();
                    
                    // Visibility is set on every bind, so a recycled row whose lower label was
                    // hidden shows it again for a listing with an address. The label is GONE, not
                    // just invisible, when the address is empty or the tab is the city directory,
                    // so the row closes up.
                    if (!ValidUtils.isEmptyString(lowerText) && !CITY_DIRECTORY.equals(categoryToShow.getName())) {
                    	holder.getLowerLabel().setVisibility(View.VISIBLE);
                    	holder.getLowerLabel().setText(lowerText);
					} else {
						holder.getLowerLabel().setVisibility(View.GONE);
					} 
                }
                return convertView;
            }
        };

        return listAdapter;
    }

    @Override
    protected String getActivityName() {
        return categoryToShow.getName();
    }

    @Override
    protected SearchItem getSearchItemAll() {
        // A tab without an all-feed offers no catch-all search item.
        return categoryToShow.hasAllFeed() ? new SearchItem(ALL) : null;
    }

    /**
     * Orders listings by name with String.compareTo, which is case-sensitive, so uppercase
     * initials sort before lowercase ones; null listings and listings without a name go after
     * named ones.
     */
    private class ListingsSortByName implements Comparator<ListingEntity> {

        @Override
        public int compare(ListingEntity o1, ListingEntity o2) {
            int result = 0;
            if (o1 == null && o2 == null) {
                result = 0;
            } else if (o1 == null || o1.getName() == null) {
                result = 1;
            } else if (o2 == null || o2.getName() == null) {
                result = -1;
            } else {
                result = o1.getName().compareTo(o2.getName());
            }
            return result;
        }

    }
}
