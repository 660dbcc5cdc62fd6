/*
 * Gives the app one shared entry point to the stored polls and deals. init builds a single
 * HostDBStorage from a Context, and each method forwards straight to it, passing its HostException
 * through unchanged.
 */
package com.selvibex.core.deals;

import android.content.Context;

import com.selvibex.core.entities.DealItem;
import com.selvibex.core.entities.PollItem;

import java.util.List;

public class HostDataAccessor {
	private static HostDataAccessor instance;
	
	private HostDBStorage dataStorage;
	
	/**
	 * Returns null until init has run. Calling init again replaces the instance and its storage.
	 */
	public static HostDataAccessor instance() {
		return instance;
	}
	
	public static void init(Context context) {
		instance = new HostDataAccessor(context);
	}
	
	private HostDataAccessor(Context context) {
		dataStorage = new HostDBStorage(context);
	}

	public List<PollItem> getPolls() throws HostException {
        return dataStorage.getPolls();
    }

    public List<DealItem> getDeals() throws HostException {
        return dataStorage.getDeals();
    }

    public void addPolls(List<PollItem> pollList) throws HostException {
		dataStorage.addPolls(pollList);
	}

    public void addDeals(List<DealItem> dealsList) throws HostException {
        dataStorage.addDeals(dealsList);
    }
}
