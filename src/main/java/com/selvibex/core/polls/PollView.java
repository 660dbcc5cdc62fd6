/*
 * Builds the same results display as PollBuilder from a PollItem. Total votes over all options are
 * summed first, then each option becomes a PollOptions row whose percentage is taken against that
 * total.
 */
package com.selvibex.core.polls;

import android.content.Context;
import android.view.ViewGroup;

import com.selvibex.core.entities.PollItem;
import com.selvibex.core.entities.PollOptionItem;

import java.util.List;

public class PollView {
	private Context context;
	private Poll poll;
	private int totalVotes;
	
	/**
	 * Constructor for Poll View
	 *  
	 * @param context
	 * @param pollItem
	 */
	public PollView(Context context, PollItem pollItem) {
		this.context = context;
		
		initPoll(pollItem);
	}
	
	private void initPoll(PollItem pollItem) {
				
		// Set before the loop below so that getPercent sees the full total.
		totalVotes = getNumberOfVotes(pollItem);
		
		poll = new Poll(context,pollItem.getQuestion(), totalVotes);
		
		List<PollOptionItem> pollOptionsList = pollItem.getPollOptions();
		if (pollOptionsList == null) {
			return;
		}
		
		for (PollOptionItem item : pollOptionsList) {
			PollOptions pollOptions = new PollOptions(context,
					item.getAnswer(), getPercent(item.getVotes()));
			poll.addPollOptions(pollOptions);
		}
	}

	private double getPercent(int pollOptionsVotes) {
		// Votes of 2, 2 and 1 give a total of 5 and shares of 40.0, 40.0 and 20.0; a total of 0
		// returns 0 for every option.
		return totalVotes > 0 ? ((double)pollOptionsVotes * 100)/totalVotes : 0;
	}

	private int getNumberOfVotes(PollItem pollItem) {
		List<PollOptionItem> pollOptions = pollItem.getPollOptions();
		int numberOfVotes = 0;
		if (pollOptions == null){
			return numberOfVotes;
		}
		for (PollOptionItem item : pollOptions) {
			numberOfVotes += item.getVotes();
		}
		return numberOfVotes;
	}
	
	public void addLayoutTo(ViewGroup view) {
		view.addView(poll.getLayout());
	}
	
	public ViewGroup getRootLayout(){
		return poll.getLayout();
	}
}
