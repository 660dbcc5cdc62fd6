/*
 * Inflates one result row for a single answer. The row shows the answer text, its percentage to
 * one decimal place and a bar image whose width follows the percentage.
 */
package com.selvibex.core.polls;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.utils.ViewUtils;

public class PollOptions {

	private static double pollImageUnit = 1;
	private Context context;
	private String answer;
	/**
	 * Expected in the range 0 to 100, as computed by PollBuilder or PollView; it drives both the
	 * label and the bar width.
	 */
	private double percent;
	private ViewGroup pollRootLayout;
	private TextView answerTextView;
	private TextView percentTextView;
	private ImageView imageView;

	public PollOptions(Context context, String answer, double percent) {

		this.context = context;
		this.answer = answer;
		this.percent = percent;
		initPollViews();
	}

	public ViewGroup getView() {
		return pollRootLayout;
	}

	private void initPollViews() {
		pollRootLayout = (ViewGroup) ViewUtils.loadLayout(context,
				R.layout.poll_result_item);
		initImage();
		answerTextView = (TextView) pollRootLayout.findViewById(R.id.poll_answer);
		answerTextView.setText(answer);
		percentTextView = (TextView) pollRootLayout.findViewById(R.id.poll_percent);
		
		// Formats in the default locale, so 33.333 becomes "33.3%" and 100 becomes "100.0%".
		String percentText = String.format("%3.1f", percent) + "%";
		
		percentTextView.setText(percentText);

	}
	
	private void initImage(){
		imageView = (ImageView) pollRootLayout.findViewById(R.id.poll_image_percent);
		
		int percentWidth = (int) Math.round(percent*pollImageUnit);
		if (percentWidth > 70){
			pollImageUnit = pollImageUnit / 2;
			percentWidth = (int) Math.round(percent*pollImageUnit);
		}
		
		// The bar is round(percent) pixels wide and 20 pixels high, so 37.5 percent gives a 38
		// pixel bar and 0 percent gives zero width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) Math.round(percent*1.0), 20);
		imageView.setLayoutParams(lp);
		
	}
}
