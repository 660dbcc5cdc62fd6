/*
 * Builds one detail row from city_detail_item_layout, with an optional icon, an upper and a lower
 * text, and an optional click action. Every constructor stores its arguments, then calls initViews
 * to inflate the layout and fill the views, then attaches a listener to the root. getView returns
 * that root for the caller to add to a parent. The fields must be set before initViews runs,
 * because it reads them.
 */
package com.selvibex.core.city.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.utils.ViewUtils;

public class DetailItem {

	private Context context;
	private String upperText;
	private String lowerText;
	/**
	 * -1 means no image. Constructors without an image argument keep this value, and initViews
	 * then hides the image view with GONE so it takes no space.
	 */
	private int imageResourceId = -1;
	private Runnable clickAction;
	private ViewGroup itemRootLayout;
	private TextView upperTextView;
	private TextView lowerTextView;
	private ImageView imageView;

	public DetailItem (Context context, int imageResourceId, String upperText, String lowerText) {
		this.context = context;
		this.imageResourceId = imageResourceId;
		this.upperText = upperText;
		this.lowerText = lowerText;
		initViews();
		itemRootLayout.setOnClickListener(getOnClickListener());
	}

	public DetailItem (Context context, int imageResourceId, String upperText, String lowerText, Runnable clickAction) {
		this.context = context;
		this.imageResourceId = imageResourceId;
		this.clickAction = clickAction;
		this.upperText = upperText;
		this.lowerText = lowerText;
		initViews();
		itemRootLayout.setOnClickListener(getOnClickListener());
	}

	public DetailItem (Context context, String upperText, String lowerText) {
		this.context = context;
		this.upperText = upperText;
		this.lowerText = lowerText;
		initViews();
		itemRootLayout.setOnClickListener(getOnClickListener());
	}

	public DetailItem (Context context, String upperText, String lowerText, Runnable clickAction) {
		this.context = context;
		this.upperText = upperText;
		this.lowerText = lowerText;
		this.clickAction = clickAction;
		initViews();
		itemRootLayout.setOnClickListener(getOnClickListener());
	}

	public ViewGroup getView() {
		return itemRootLayout;
	}

	private View.OnClickListener getOnClickListener() {

		// The listener reads clickAction only when clicked, so rows built without an action still
		// accept clicks but do nothing.
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickAction != null) {
					clickAction.run();
				}

			}
		};
	}

	private void initViews() {

		itemRootLayout = (ViewGroup) ViewUtils.loadLayout(context, R.layout.city_detail_item_layout);

		upperTextView = (TextView)itemRootLayout.findViewById(R.id.detail_upper_info);
		upperTextView.setText(upperText);

		lowerTextView = (TextView)itemRootLayout.findViewById(R.id.detail_lower_info);
		lowerTextView.setText(lowerText);

		imageView = (ImageView)itemRootLayout.findViewById(R.id.detail_image);
		if (imageResourceId == -1) {
			imageView.setVisibility(View.GONE);
		}
		else {
			imageView.setImageResource(imageResourceId);
		}
	}
}
