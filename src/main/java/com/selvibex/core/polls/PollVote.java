/*
 * Shows a poll for voting: the question, one row per answer and submit and cancel buttons. Submit
 * passes each selected option to submitVote. submitVote stops on empty ids or credentials or on a
 * poll already recorded on the device; otherwise it records the poll, bumps the local vote count
 * and posts the vote. Cancelling and posting both report through the callback given to the
 * constructor.
 */
package com.selvibex.core.polls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.FileUtils;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;

import java.util.List;

public class PollVote {

	private Context context;
	private String question;
	private ViewGroup pollRootLayout;
	private ViewGroup pollContainer;
	private Button cancelVoteButton;
	private Button submitVoteButton;
	private AsyncCallback<String> callback;
	/**
	 * Set only by the list overload of addPollOptions; the submit listener iterates this list.
	 */
	private List<PollVoteOptions> pollOptions;

	public PollVote(Context context, String question, AsyncCallback<String> callback) {
		this.context = context;
		this.question = question;
		this.callback = callback;
		initPollVoteLayout();
	}

	public void addPollOptions(PollVoteOptions pollOptions) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 60);
		pollContainer.addView(pollOptions.getView(), lp);
	}
	
	/**
	 * Unlike the single-option overload, this stores the list for the submit handler and sizes
	 * each row to fill its parent.
	 */
	public void addPollOptions(List<PollVoteOptions> pollOptions) {
		this.pollOptions = pollOptions;
		for (PollVoteOptions option : pollOptions) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			pollContainer.addView(option.getView(), lp);
		}
	}

	public ViewGroup getLayout() {
		return pollRootLayout;
	}

	private void initPollVoteLayout() {
		pollRootLayout = (ViewGroup) ViewUtils.loadLayout(context,
				R.layout.poll_vote_layout);
		pollContainer = (ViewGroup) pollRootLayout
				.findViewById(R.id.poll_vote_container);
		TextView questionView = (TextView) pollRootLayout
				.findViewById(R.id.poll_question);
		questionView.setText(question);

		cancelVoteButton = (Button) pollRootLayout
				.findViewById(R.id.cancel_vote_button);
		submitVoteButton = (Button) pollRootLayout
				.findViewById(R.id.submit_vote_button);

		initListeners();
	}

	private void initListeners() {
		submitVoteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (PollVoteOptions option : pollOptions) {
					// The selected state is the radio state that PollVoteView keeps, which clears
					// every row before selecting one.
					if (option.getVoteRadioButton().isSelected()) {
						submitVote(option);
					}
				}
			}
		});

		cancelVoteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancelling is reported through onError with this message and a null second
				// argument.
				callback.onError("User cancel poll voting", null);
			}
		});
	}

	private void submitVote(PollVoteOptions option) {
		UserDataManager user = AppManager.instance().user();

		// Concatenating with an empty string turns the ids into text for the emptiness check and
		// the request.
		String pollId = "" + option.getPollOption().getPollId();
		String pollOptionId = "" + option.getPollOption().getId();

		if (ValidUtils.checkTextFieldsOnEmpty(pollId, pollOptionId, user.getUserCredentials())){
			return;
		}
		
		// polls can vote only one time
		
		if (FileUtils.pollWasStored(context, pollId)) {
			return;
		}
		
		// The poll id is written to file before the request is sent, so a later call finds it
		// through the pollWasStored check above.
		synchronized (this){
			FileUtils.writePollToFile(context, pollId);
			
			int votes = option.getPollOption().getVotes();
			votes++;
			// Only the in-memory PollOptionItem is incremented; nothing here redraws a row.
			option.getPollOption().setVotes(votes);
			
			ViewUtils.showShortToast(context, R.string.waiting);
			
			AppHttpUtils.submitVoteData(callback, pollOptionId, user.getUserCredentials(), AppConfig.instance().getBrandName());
		}
	}
}
