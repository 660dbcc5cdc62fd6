/*
 * Turns a PollItem into a Poll results view. It first sums the votes of all options, then adds one
 * PollOptions row per option showing that option's share of the total.
 */
package com.selvibex.core.polls;

import android.content.Context;
import android.view.ViewGroup;

import com.selvibex.core.entities.PollItem;
import com.selvibex.core.entities.PollOptionItem;

import java.util.List;

public class PollBuilder {
	private Context context;
	private Poll poll;
	private int totalVotes;
	
	/**
	 * Constructor for Poll Builder
	 *  
	 * @param context
	 * @param pollItem
	 */
	public PollBuilder(Context context, PollItem pollItem) {
		this.context = context;
		
		initPoll(pollItem);
	}
	
	private void initPoll(PollItem pollItem) {
				
		// Must come before the option loop, because getPercent divides by this total.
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
		// Returns a share from 0 to 100: option votes 3 and 1 give a total of 4 and shares of 75.0
		// and 25.0. A zero total yields 0 instead of dividing by zero.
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
