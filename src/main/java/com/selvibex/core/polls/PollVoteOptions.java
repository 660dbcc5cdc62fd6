/*
 * Inflates one voting row for a PollOptionItem: its answer text beside an image button whose
 * selected state serves as a radio state. PollVoteView attaches the click listener, and PollVote
 * reads the state on submit.
 */
package com.selvibex.core.polls;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.entities.PollOptionItem;
import com.selvibex.core.utils.ViewUtils;

public class PollVoteOptions {

	private Context context;
	private PollOptionItem pollOption;
	private String voteText;
	private ViewGroup pollRootLayout;
	private TextView voteTextView;
	private ImageButton voteRadioButton;

	/**
	 * Exposed so that other classes can attach the click listener and read the selected state.
	 */
	public ImageButton getVoteRadioButton() {
		return voteRadioButton;
	}

	public PollVoteOptions(Context context, PollOptionItem pollOption) {
		this.context = context;
		this.pollOption = pollOption;
		this.voteText = pollOption.getAnswer();
		initPollViews();
	}

	public PollOptionItem getPollOption() {
		return pollOption;
	}
	
	public ViewGroup getView() {
		return pollRootLayout;
	}

	public void resetVoteRadioState() {
		// Called on every row before a new choice is selected, so that at most one row stays
		// selected.
		voteRadioButton.setSelected(false);
	}

	private void initPollViews() {
		pollRootLayout = (ViewGroup) ViewUtils.loadLayout(context,
				R.layout.poll_vote_item);
		voteTextView = (TextView) pollRootLayout.findViewById(R.id.poll_vote_text);
		voteTextView.setText(voteText);
		
		voteRadioButton = (ImageButton) pollRootLayout.findViewById(R.id.poll_vote_radio_button);
	}

}
