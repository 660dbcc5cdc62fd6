/*
 * Shows one poll, passed in as an intent extra. The poll appears as a voting form until FileUtils
 * reports it as stored, and as its results after that. The shared voteCallback connects the two.
 * After a successful vote it replaces the form with the results and pushes any polls parsed from
 * the server reply into PollsStorage. A user-cancelled vote also switches to the results. init
 * must bind the poll before showPoll reads it.
 */
package com.selvibex.core.views.host;

import android.os.Bundle;
import android.view.ViewGroup;

import com.selvibex.core.R;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.api.PollsStorage;
import com.selvibex.core.entities.PollItem;
import com.selvibex.core.polls.PollView;
import com.selvibex.core.polls.PollVoteView;
import com.selvibex.core.utils.FileUtils;
import com.selvibex.core.views.CommonView;

import java.util.List;

public class HostPollView extends CommonView {
    // ***** Components ******//
    private ViewGroup pollContainer;
    // ***** / Components ******//

    // ***** Data ******//
    private PollItem pollItem;

    /**
     * Any error other than the exact cancel message leaves the voting form on screen unchanged.
     */
    private AsyncCallback<String> voteCallback = new AsyncCallback<String>() {
        @Override
        public void onResult(final String result) {
            // The results are shown before the reply is parsed, so they appear even when parsing
            // yields no polls.
            displayPollResults();

            List<PollItem> polls = JSONParserUtils.instance().getPolls(result);
            if (polls != null) {
                PollsStorage.instance().fillPollStack(polls);
            }
        }

        @Override
        public void onError(String errorMsg, Throwable e) {
            // The check is an exact string comparison, so any other wording of the message is
            // treated as a plain error.
            if ("User cancel poll voting".equals(errorMsg)) {
                displayPollResults();
            }
        }
    };


    // ***** / Data ******//

    @Override
    protected int getLayoutId() {
        return R.layout.host_poll_layout;
    }

    @Override
    protected void init() {
        super.init();
        initViews();

        bindData();

        showPoll();
    }

    private void initViews() {
        pollContainer = (ViewGroup) rootLayout.findViewById(R.id.host_poll_container);
    }

    private void showPoll() {
        if (pollItem != null) {
            final ViewGroup contentLayout;

            // The numeric id is turned into a string because pollWasStored looks polls up by a
            // string key.
            String itemId = "" + pollItem.getId();
            if (!FileUtils.pollWasStored(getApplicationContext(), itemId)) {
                PollVoteView contentView = new PollVoteView(getApplicationContext(), pollItem, voteCallback);
                contentLayout = contentView.getRootLayout();
            } else {
                PollView contentView = new PollView(getApplicationContext(), pollItem);
                contentLayout = contentView.getRootLayout();
            }

            // The container is emptied first so it always holds exactly one poll view, either the
            // form or the results.
            pollContainer.removeAllViews();
            pollContainer.addView(contentLayout);
        }
    }

    private void displayPollResults() {
        if (pollItem != null) {
            PollView builder = new PollView(getApplicationContext(), pollItem);

            pollContainer.removeAllViews();
            pollContainer.addView(builder.getRootLayout());
        }
    }

    @Override
    protected String getActivityName() {
        return "Host poll";
    }

    private void bindData() {
        Bundle params = getIntent().getExtras();
        pollItem = (PollItem) params.get(PollItem.class.getCanonicalName());

        if (pollItem == null) {
            throw new RuntimeException("poll item mustn't be null!");
        }
    }
}
