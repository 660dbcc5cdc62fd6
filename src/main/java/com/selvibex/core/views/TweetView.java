/*
 * Shows one tweet and the actions on it. init reads the tweet from the starting intent, fills in
 * the author, the text with clickable links, the date and the profile image, then wires four
 * buttons. Reply, retweet and new tweet all go through tweet(), which opens the tweet dialog with
 * prefilled text, or the Twitter connect dialog when the user is not logged in. Block asks for
 * confirmation, then adds the author to the blocked users and closes.
 */
package com.selvibex.core.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.blockedusers.BlockedUserKeeper;
import com.selvibex.core.blockedusers.BlockedUsersException;
import com.selvibex.core.utils.ImageUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.utils.operations.ShowTwitterConnectDialogOperation;
import com.selvibex.core.utils.operations.TweetOperation;

import java.text.SimpleDateFormat;

import twitter4j.Tweet;

/**
 * One tweet, passed under Tweet's canonical class name: reply, retweet, a new tweet, or blocking
 * its author. Blocking ends with RESULT_OK, so the tweet list is searched again.
 */
public class TweetView extends CommonView {

	private Tweet tweet;

	@Override
	protected int getLayoutId() {
		return R.layout.tweet_layout;
	}

	@Override
	protected void init() {
		super.init();
		// The intent must carry the tweet, because bindData and every button read this field.
		tweet = (Tweet) getIntent().getSerializableExtra(Tweet.class.getCanonicalName());
		bindData();
		initListeners();
	}

	@Override
	protected boolean shouldUseRadio() {
		return true;
	}

	@Override
	protected String getActivityName() {
		return "tweet";
	}

	/**
	 * A tweet without a creation date shows an empty date; the format constant comes from the
	 * parent class.
	 */
	private void bindData() {
		((TextView) findViewById(R.id.tweet_screen_name)).setText(tweet.getFromUser());
		((TextView) findViewById(R.id.tweet_text)).setText(ViewUtils.getTextWithClickableLinks(tweet.getText()));
		((TextView) findViewById(R.id.tweet_created_at)).setText(tweet.getCreatedAt() != null
				? new SimpleDateFormat(SHORT_DATE_FORMAT_WITH_YEAR).format(tweet.getCreatedAt()) : "");
		// The image is requested at ImageUtils.ImageSize for both width and height.
		ImageUtils.updateImage(tweet.getProfileImageUrl(), ImageUtils.ImageSize, ImageUtils.ImageSize,
				(ImageView) findViewById(R.id.tweet_profile_image));
	}

	private void initListeners() {
		findViewById(R.id.tweet_reply_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: author bob gives the starting text "@bob ", with a trailing space so
				// the reply follows the mention.
				tweet(R.string.btn_reply_text, "@" + tweet.getFromUser() + " ");
			}
		});
		findViewById(R.id.tweet_retweet_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: author bob and text hi give "RT @bob: hi".
				tweet(R.string.btn_retweet_text, "RT @" + tweet.getFromUser() + ": " + tweet.getText());
			}
		});
		findViewById(R.id.tweet_now_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new tweet starts with empty text.
				tweet(R.string.tweet_with_brand, "");
			}
		});
		findViewById(R.id.tweet_block_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmBlock();
			}
		});
	}

	/**
	 * Opens the tweet dialog, or the Twitter connect dialog for a user not logged in to Twitter.
	 */
	private void tweet(int titleTextId, String initialTweetText) {
		// Checked on every tap, so a Twitter login made while this screen is open counts from the
		// next tap on.
		if (AppManager.instance().user().isLoggedInTwitter()) {
			new TweetOperation(this, titleTextId, initialTweetText).perform();
		} else {
			new ShowTwitterConnectDialogOperation(this).perform();
		}
	}

	/**
	 * A null listener on No only closes the dialog.
	 */
	private void confirmBlock() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_info_title)
				.setMessage(R.string.block_user_dialog_message)
				.setPositiveButton(R.string.dialog_yes_label, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The author's screen name is what gets blocked.
							BlockedUserKeeper.instance().addToBlockedUsers(tweet.getFromUser());
							// Set only after the block is stored, so the caller sees RESULT_OK
							// only when blocking worked.
							setResult(RESULT_OK);
							finish();
						} catch (BlockedUsersException e) {
							// On failure the screen stays open and no result is set.
							ViewUtils.showShortToast(TweetView.this, R.string.block_user_error);
						}
					}
				})
				.setNegativeButton(R.string.dialog_no_label, null)
				.show();
	}
}
