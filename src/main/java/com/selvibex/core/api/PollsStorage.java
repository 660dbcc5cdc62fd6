/*
 * Keeps the app-wide set of polls and hands them out one at a time for display. init loads every
 * poll for an authenticated user, and requestNewPolls later asks only for polls since the stored
 * timestamp. Both replies are parsed from the JSON root held by the parent parser into PollItem
 * objects and pushed onto a shared stack, which getNextDisplayedPoll pops and refills from the
 * full list when empty, so polls repeat. The context used for error toasts is set only by init.
 */
package com.selvibex.core.api;

import android.content.Context;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.entities.PollItem;
import com.selvibex.core.entities.PollOptionItem;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.ViewUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollsStorage extends JSONParser {
    private static final String POLL        = "poll";
    private static final String QUESTION    = "question";
    private static final String CREATED_AT  = "created_at";
    private static final String ENDS_AT     = "ends_at";
    private static final String ID          = "id";
    private static final String UPDATED_AT  = "updated_at";
    private static final String STARTS_AT   = "starts_at";
    private static final String VIEWS       = "views";
    private static final String LIVE        = "live";
    private static final String POLL_OPTIONS= "poll_options";
    private static final String ANSWER      = "answer";
    private static final String VOTES       = "votes";
    private static final String POLL_ID     = "poll_id";


    private static PollsStorage instance;
    /**
     * Full list from the last successful initial load, used to refill the stack. Polls from
     * requestNewPolls go onto the stack only, not into this list.
     */
    private List<PollItem> polls = new ArrayList<PollItem>();
    /**
     * Polls waiting to be shown, with the next one on top. No id appears twice, because
     * fillPollStack removes an earlier copy before pushing.
     */
    private Stack<PollItem> pollsStack = new Stack<PollItem>();
    private Context context;
    /**
     * Filter sent with new-poll requests: whole seconds since the epoch as a decimal string, e.g.
     * 12345678 ms gives "12345". Null until a load or request sets it.
     */
    private String pollsTimestamp;

    private PollsStorage() {}

    public static PollsStorage instance() {
        if (instance == null) {
            instance = new PollsStorage();
        }
        return instance;
    }

    /**
     * For a user who isn't authenticated no load starts, and polls stay empty until
     * requestNewPolls adds some to the stack.
     */
    public void init(Context context) {
        this.context = context;
        boolean isUserAuthenticated = AppManager.instance().user().isAuthenticated();
        if (isUserAuthenticated) {
            initPollsData();
        }
    }

    public void requestNewPolls(final AsyncCallback<PollItem> newPollsCallback) {
        // Once the answer is read, the next request asks only for polls after this one was sent.
        final String requestTimestamp = ""+(System.currentTimeMillis() / 1000L);
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                try {
                    initRoot(result);
                    // getPolls returns null on malformed JSON. fillPollStack then throws, which
                    // the catch reports as host_not_found, and the timestamp is left unchanged.
                    List<PollItem> newPolls = getPolls();
                    fillPollStack(newPolls);
                    pollsTimestamp = requestTimestamp;
                    newPollsCallback.onResult(newPolls);
                } catch (Exception e) {
                    ViewUtils.showShortToast(context, R.string.host_not_found);
                    newPollsCallback.onError(e.toString(), e);
                }
            }

            @Override
            public void onError(String message, Throwable throwable) {
                ViewUtils.showShortToast(context, R.string.server_error);
                newPollsCallback.onError(message, throwable);
            }
        };

        // With no earlier load, the current time becomes the filter for this request.
        if (pollsTimestamp == null) {
            updatePollsTimestamp();
        }
        AppHttpUtils.getNewPolls(callback, pollsTimestamp,
                AppManager.instance().user().getUserCredentials());
    }

    /**
     * Returns null only when both the stack and the full list are empty. Because this is a stack,
     * the poll pushed last is shown first.
     */
    public PollItem getNextDisplayedPoll() {
        PollItem item;
        if (!pollsStack.empty()) {
            item = pollsStack.pop();
        } else {
            if (polls.size() == 0) {
                return null;
            }
            fillPollStack(polls);
            item = pollsStack.pop();
        }
        return item;
    }

    /**
     * The timestamp is set before the request goes out, so a later requestNewPolls filters from
     * the moment this load started.
     */
    private void initPollsData() {
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                try {
                    initRoot(result);
                    // A response that doesn't parse fails in fillPollStack and keeps the polls
                    // loaded so far.
                    List<PollItem> loadedPolls = getPolls();
                    fillPollStack(loadedPolls);
                    polls = loadedPolls;
                } catch (Exception e) {
                    ViewUtils.showShortToast(context, R.string.host_not_found);
                }
            }

            @Override
            public void onError(String message, Throwable throwable) {
                ViewUtils.showShortToast(context, R.string.server_error);
            }
        };

        updatePollsTimestamp();
        AppHttpUtils.getPolls(callback, AppManager.instance().user().getUserCredentials());
    }

    private void updatePollsTimestamp() {
        pollsTimestamp = ""+(System.currentTimeMillis() / 1000L);
    }

    /**
     * Pushes in list order and stops at the first null element. Example: a stack of 1,2,3 with 3
     * on top, filled with 2,4, drops the old 2 and then pushes 2 and 4, giving 1,3,2,4. Pops then
     * return 4, 2, 3, 1.
     */
    public synchronized void fillPollStack(List<PollItem> polls) {
        for (PollItem poll : polls) {
            if (poll == null) {
                break;
            }
            removeDuplicate(pollsStack, poll);
            pollsStack.push(poll);
        }
    }

    /**
     * Scans from the bottom (index 0) and removes the first matching id. One removal is enough,
     * since the stack never holds an id twice.
     */
    private void removeDuplicate(Stack<PollItem> pollsStack, PollItem poll){
        int countOfPolls = pollsStack.size();
        PollItem item;
        for(int i = 0; i < countOfPolls; i++) {
            item = pollsStack.get(i);
            if(item.getId() == poll.getId()){
                pollsStack.remove(i);
                break;
            }
        }
    }

    /**
     * Each root element wraps its poll under "poll". Any missing or mistyped field discards the
     * whole batch and returns null. Only an unparsable updated_at is tolerated, and it is stored
     * as null.
     */
    private List<PollItem> getPolls() {
        List<PollItem> listOfPolls = new ArrayList<PollItem>();
        try {
            int count = getRoot().length();
            for (int i = 0; i < count; i++) {
                JSONObject pollInfo;
                pollInfo = getRoot().getJSONObject(i).getJSONObject(POLL);
                PollItem poll = new PollItem();
                poll.setId(pollInfo.getInt(ID));
                poll.setCreatedAt(pollInfo.getString(CREATED_AT));
                poll.setEndsAt(pollInfo.getString(ENDS_AT));
                poll.setLive(pollInfo.getBoolean(LIVE));
                poll.setQuestion(pollInfo.getString(QUESTION));
                poll.setStartsAt(pollInfo.getString(STARTS_AT));
                try {
                    poll.setUpdatedAt(utcDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").
                            parse(pollInfo.getString(UPDATED_AT)));
                } catch (ParseException pe) {
                    poll.setUpdatedAt(null);
                }
                poll.setViews(pollInfo.getInt(VIEWS));
                // A bad options array makes this null, but the poll is still kept.
                List<PollOptionItem> pollOptions = getPollOptions(pollInfo);
                poll.setPollOptions(pollOptions);
                listOfPolls.add(poll);
            }
            return listOfPolls;
        } catch (JSONException e) {
            return null;
        }
    }

    private List<PollOptionItem> getPollOptions(JSONObject pollInfo) {
        List<PollOptionItem> listOfPollOptions = new ArrayList<PollOptionItem>();
        try {
            JSONArray pollOptions = pollInfo.getJSONArray(POLL_OPTIONS);
            int count = pollOptions.length();
            for (int i = 0; i < count; i++) {
                JSONObject pollOptionsInfo = pollOptions.getJSONObject(i);
                PollOptionItem pollOptionsItem = new PollOptionItem();
                pollOptionsItem.setAnswer(pollOptionsInfo.getString(ANSWER));
                pollOptionsItem.setCreatedAt(pollOptionsInfo.getString(CREATED_AT));
                pollOptionsItem.setId(pollOptionsInfo.getInt(ID));
                pollOptionsItem.setPollId(pollOptionsInfo.getInt(POLL_ID));
                pollOptionsItem.setUpdatedAt(pollOptionsInfo.getString(UPDATED_AT));
                pollOptionsItem.setVotes(pollOptionsInfo.getInt(VOTES));

                listOfPollOptions.add(pollOptionsItem);
            }
            return listOfPollOptions;
        } catch (JSONException e) {
            return null;
        }
    }
}
