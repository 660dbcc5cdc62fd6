/*
 * Lets the user compose a tweet in a themed dialog and posts it with twitter4j using the OAuth
 * token and secret stored for the current user. The constructor wires a key listener that keeps a
 * length readout and enables sending only while the text, with the app hashtag added, fits 140
 * characters; Enter sends when allowed. tweet validates the text, shows a progress dialog and
 * posts from a background thread, then returns to the UI thread to dismiss both the progress
 * dialog and the compose dialog, whether the post succeeded or not.
 */
package com.selvibex.core.utils.operations;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.utils.AbstractOperation;
import com.selvibex.core.utils.AppUtils;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.http.AccessToken;

public class TweetOperation extends AbstractOperation {
    private static final String TAG = "TweetOperation";

    private View root = ViewUtils.loadLayout(getActivity(), R.layout.tweet_dialog_layout);
    private Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomTheme);
    private ProgressDialog progress;

    private EditText tweetEditText;
    private Button sendButton;
    private Button cancelButton;
    private TextView tweetCountdown;

    public TweetOperation(Activity activity, int titleTextId, String initialTweetText) {
        // Delegates first so the views exist before the initial text is set and the countdown
        // computed.
        this(activity, titleTextId);
        tweetEditText.setText(initialTweetText);
        setTweetCountdown(initialTweetText);
    }

    public TweetOperation(Activity activity, int titleTextId) {
        super(activity);
        dialog.setContentView(root);

        progress = ViewUtils.getProgressDialog(getActivity());

        TextView titleTextView = (TextView) root.findViewById(R.id.tweet_title_textview);
        titleTextView.setText(titleTextId);

        tweetEditText = (EditText) root.findViewById(R.id.tweet_edittext);
        sendButton = (Button) root.findViewById(R.id.tweet_send_button);
        cancelButton = (Button) root.findViewById(R.id.tweet_cancel_button);
        tweetCountdown = (TextView) root.findViewById(R.id.tweet_countdown);

        //update tweet count down
        tweetEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String text = tweetEditText.getText().toString();
                setTweetCountdown(text);

                //If the keyevent is an us keypad "Enter" button and if the key has been pushed down,
                //while the text is within the limit...
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_ENTER) && sendButton.isEnabled()) {
                    sendButton.performClick();
                }
                // Returning false lets the EditText still process the key, so typing and Enter
                // behave normally.
                return false;
            }
        });

        //send tweet
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tweet();
            }
        });

        //cancel

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the raw length but judges the limit on the hashtagged text: a 135-character tweet
     * whose hashtagged form is 141 characters shows " 135" in red with sending disabled.
     */
    private void setTweetCountdown(String tweetText) {
        if (tweetText == null) {
            tweetText = "";
        }
        tweetCountdown.setText(" " + tweetText.length());
        if (AppUtils.instance().addHashTagTo(tweetText).length() > 140) {
            sendButton.setEnabled(false);
            tweetCountdown.setTextColor(Color.RED);
        } else {
            sendButton.setEnabled(true);
            tweetCountdown.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void perform() {
        if (dialog != null) {
            dialog.show();
        }
    }

    private void tweet(){
        final String userTweetText = tweetEditText.getText().toString();
        // An empty text is refused with an error dialog before any progress UI or thread starts.
        if (ValidUtils.isEmptyString(userTweetText)) {
            ViewUtils.showErrorDialog(getActivity(), R.string.empty_fields_error);
            return;
        }

        // Shown on the calling UI thread; the background thread only dismisses it through
        // runOnUiThread.
        progress.show();

        // The post runs off the UI thread because twitter4j makes a blocking network request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UserDataManager userManager = AppManager.instance().user();

                    Twitter twitter = new TwitterFactory().getInstance();
                    twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
                    AccessToken accessToken = new AccessToken(userManager.getTwitterOauthToken(), userManager.getTwitterOauthSecret());
                    twitter.setOAuthAccessToken(accessToken);

                    // The posted text includes the hashtag, matching the 140-character check in
                    // setTweetCountdown.
                    twitter.updateStatus(AppUtils.instance().addHashTagTo(userTweetText));
                } catch (Exception e) {
                    // Every failure, a refused tweet or missing stored tokens alike, is logged and
                    // shown.
                    Log.e(TAG, (e != null) ? e.getMessage() : "error while tweeting");
                    // Queued before the dismissal in finally, so on failure the toast is posted
                    // first and both dialogs close afterwards.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.showShortToast(getActivity(), R.string.tweet_error);
                        }
                    });
                } finally {
                    // The dialogs are closed on success and on failure alike; any exception while
                    // posting this UI work is only logged.
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progress != null) {
                                    progress.dismiss();
                                }
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, (e != null) ? e.getMessage() : "error while tweeting");
                    }
                }
            }
        }).start();

    }
}
