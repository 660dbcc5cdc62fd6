/*
 * Builds a PollVote from a PollItem and wraps each option in a PollVoteOptions row. The rows
 * behave as one radio group: a click clears every row, then selects the clicked one.
 */
package com.selvibex.core.polls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.entities.PollItem;
import com.selvibex.core.entities.PollOptionItem;

import java.util.ArrayList;
import java.util.List;

public class PollVoteView {
	private Context context;
	private PollVote poll;
	/**
	 * Holds every row created, so that a click can clear all of them; it is also the list that
	 * PollVote iterates on submit.
	 */
	private List<PollVoteOptions> pollVoteList = new ArrayList<PollVoteOptions>();

	/**
	 * Constructor for Poll Vote View
	 * 
	 * @param context
	 * @param pollItem
	 * @param callback
	 */
	public PollVoteView(Context context, PollItem pollItem, AsyncCallback<String> callback) {
		this.context = context;

		initPoll(pollItem, callback);
	}

	private void initPoll(PollItem pollItem, AsyncCallback<String> callback) {

		poll = new PollVote(context, pollItem.getQuestion(), callback);

		List<PollOptionItem> pollOptionsList = pollItem.getPollOptions();
		if (pollOptionsList != null) {
			for (PollOptionItem item : pollOptionsList) {
				PollVoteOptions pollOptions = new PollVoteOptions(context, item);
				pollOptions.getVoteRadioButton().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clearing before setting leaves exactly one row selected after any click.
						resetPollOptionsVote();
						v.setSelected(true);
					}
				});
				pollVoteList.add(pollOptions);
			}
		}
		// Called even when the item has no options, so PollVote receives an empty list rather than
		// none.
		poll.addPollOptions(pollVoteList);

	}
	
	private void resetPollOptionsVote() {
		for (PollVoteOptions pollVote : pollVoteList) {
			pollVote.resetVoteRadioState();
		}
	}
	
	public ViewGroup getRootLayout() {
		return poll.getLayout();
	}
}
