/*
 * Inflates the poll results layout and fills in the question, plus the vote count above a
 * threshold. Callers then append one row view per answer into the results container. Its return
 * button reopens the host submenu on the polls section.
 */
package com.selvibex.core.polls;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.host.HostSubMenu;

public class Poll {
	
	private String question;
	private Context context;
	private ViewGroup pollRootLayout;
	private ViewGroup pollContainer;
	private int numberOfVotes;

	public Poll(Context context, String question, int numberOfVotes) {
		
		this.context = context;
		this.question = question;
		this.numberOfVotes = numberOfVotes;
		// Must run in the constructor because addPollOptions writes into pollContainer, which is
		// only set here.
		initPollsContainerLayout();
	}

	public void addPollOptions(PollOptions pollOptions) {

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 60);
		pollContainer.addView(pollOptions.getView(), lp);
	}

	public ViewGroup getLayout() {
		return pollRootLayout;
	}

	private void initPollsContainerLayout() {
		pollRootLayout = (ViewGroup) ViewUtils.loadLayout(context, R.layout.polls_result_layout);
		pollContainer = (ViewGroup) pollRootLayout.findViewById(R.id.poll_result_container);
		TextView questionView = (TextView) pollRootLayout.findViewById(R.id.poll_question);
		questionView.setText(question);
		
		// With 50 or fewer votes the count view keeps whatever the layout defines; 51 votes gives
		// "Poll results from 51 votes".
		if (numberOfVotes > 50){
			TextView votesView = (TextView) pollRootLayout.findViewById(R.id.poll_number_of_votes);
			votesView.setText(String.format("Poll results from %s votes", numberOfVotes));
		}
		
		Button returnToPollsButton = (Button)pollRootLayout.findViewById(R.id.return_to_polls_button);
		returnToPollsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnToPolls(context);				
			}
		});
	}
	
	private void returnToPolls(Context context)
	{
		Intent intent = new Intent(context, HostSubMenu.class);
		// Needed when context is not an Activity, because starting an activity from such a context
		// requires a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// Keyed by the submenu's canonical class name; the value "Polls" matches the type string
		// that PollItem reports.
		intent.putExtra(HostSubMenu.class.getCanonicalName(), "Polls");
		
		context.startActivity(intent);
		
	}

}
