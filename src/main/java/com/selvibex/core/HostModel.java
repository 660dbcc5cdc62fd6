/*
 * Keeps in memory a copy of the deals and polls that mirrors HostDataAccessor's store. init
 * reloads both lists; the add methods append only ids not yet held and pass just those to the
 * store; the getters hand out copies. Every public method locks the instance, so a reload and an
 * add never interleave. clear touches only memory, so the next init brings the stored items back.
 */
package com.selvibex.core;

import android.util.Log;

import com.selvibex.core.deals.HostDataAccessor;
import com.selvibex.core.deals.HostException;
import com.selvibex.core.entities.DealItem;
import com.selvibex.core.entities.HostItem;
import com.selvibex.core.entities.PollItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The deals and polls of the host screens. They are kept in memory and in HostDataAccessor's
 * database, which init reads back; HostDataAccessor.init must have run first.
 */
public class HostModel {

	private static final String TAG = "HostModel";

	private static HostModel instance;

	private List<DealItem> deals = new ArrayList<DealItem>();
	private List<PollItem> polls = new ArrayList<PollItem>();

	private HostModel() {
	}

	/**
	 * Created on first call and reused afterwards.
	 */
	public static HostModel instance() {
		if (instance == null) {
			instance = new HostModel();
		}
		return instance;
	}

	/**
	 * Replaces the lists with what the database holds. A failed read is logged and leaves that
	 * list empty.
	 */
	public synchronized void init() {
		deals = new ArrayList<DealItem>();
		polls = new ArrayList<PollItem>();
		try {
			List<DealItem> storedDeals = HostDataAccessor.instance().getDeals();
			// A null from the store is treated the same as an empty result.
			if (storedDeals != null) {
				deals.addAll(storedDeals);
			}
		} catch (HostException e) {
			Log.e(TAG, e.getMessage());
		}
		try {
			List<PollItem> storedPolls = HostDataAccessor.instance().getPolls();
			if (storedPolls != null) {
				polls.addAll(storedPolls);
			}
		} catch (HostException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Never null.
	 */
	public synchronized List<DealItem> getDeals() {
		return new ArrayList<DealItem>(deals);
	}

	/**
	 * Never null.
	 */
	public synchronized List<PollItem> getPolls() {
		return new ArrayList<PollItem>(polls);
	}

	/**
	 * Adds the deals whose ids are not held yet, in memory and in the database. As in the
	 * database, a deal already held keeps its first version.
	 */
	public synchronized void addDeals(List<DealItem> newDeals) {
		List<DealItem> added = new ArrayList<DealItem>();
		for (DealItem deal : newDeals) {
			// The id check runs against the items in memory and grows with the list; a repeated id
			// within newDeals is dropped too, because its first copy was already added. For
			// example, ids 3, 3, 5 with 3 already held add only 5.
			if (!containsId(deals, deal.getId())) {
				deals.add(deal);
				added.add(deal);
			}
		}
		try {
			// This is called even when nothing was new, then with an empty list; if the store
			// fails, memory keeps the new deals anyway, so the two differ until the next init.
			HostDataAccessor.instance().addDeals(added);
		} catch (HostException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Same as addDeals, for polls.
	 */
	public synchronized void addPolls(List<PollItem> newPolls) {
		List<PollItem> added = new ArrayList<PollItem>();
		for (PollItem poll : newPolls) {
			if (!containsId(polls, poll.getId())) {
				polls.add(poll);
				added.add(poll);
			}
		}
		try {
			HostDataAccessor.instance().addPolls(added);
		} catch (HostException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Empties the lists in memory, as a logout does.
	 */
	public synchronized void clear() {
		deals.clear();
		polls.clear();
	}

	/**
	 * Shared by deals and polls through HostItem; ids match by plain int equality.
	 */
	private static boolean containsId(List<? extends HostItem> items, int id) {
		for (HostItem item : items) {
			if (item.getId() == id) {
				return true;
			}
		}
		return false;
	}
}
