/*
 * Groups plain holder classes, one for each kind of list row, and each keeps references to that
 * row's widgets. Fields start null and return whatever their setter last stored. Nothing here
 * inflates, finds or fills views, so callers must set every widget before reading it.
 */
package com.selvibex.core;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

	/**
	 * Row for a blocked user, with a title text and the button that unblocks that user.
	 */
	public static class BlockedUserItem {
		private TextView titleView;
		private Button unblockButton;
		
		public Button getUnblockButton() {
			return unblockButton;
		}

		public void setUnblockButton(Button unblockButton) {
			this.unblockButton = unblockButton;
		}

		public TextView getTitleView() {
			return titleView;
		}

		public void setTitleView(TextView titleView) {
			this.titleView = titleView;
		}
	}

	/**
	 * Row with two stacked text labels, an upper one and a lower one.
	 */
	public static class CityListItem {
		private TextView upperLabel;
		private TextView lowerLabel;
		
		public TextView getUpperLabel() {
			return upperLabel;
		}
		public void setUpperLabel(TextView upperLabel) {
			this.upperLabel = upperLabel;
		}
		public TextView getLowerLabel() {
			return lowerLabel;
		}
		public void setLowerLabel(TextView lowerLabel) {
			this.lowerLabel = lowerLabel;
		}
	}	
	
	/**
	 * Row with a friend's name text and a second text for online time.
	 */
	public static class FriendListItem {
		private TextView nameView;
		private TextView onlineTimeView;
		
		public TextView getNameView() {
			return nameView;
		}
		
		public void setNameView(TextView nameView) {
			this.nameView = nameView;
		}
		
		public TextView getOnlineTimeView() {
			return onlineTimeView;
		}
		
		public void setOnlineTimeView(TextView onlineTimeView) {
			this.onlineTimeView = onlineTimeView;
		}
	}
	
	/**
	 * Row with a host label and an image. The image accessors are named getImage and setImage,
	 * although the field is imageView.
	 */
	public static class HostListItem {
		private TextView hostLabel;
		private ImageView imageView;
		
		public TextView getHostLabel() {
			return hostLabel;
		}
		
		public void setHostLabel(TextView hostLabel) {
			this.hostLabel = hostLabel;
		}
		
		public ImageView getImage() {
			return imageView;
		}
		
		public void setImage(ImageView imageView) {
			this.imageView = imageView;
		}
	}
	
	/**
	 * Row with three text views for a story's title, synopsis and date.
	 */
	public static class NewsStorySynopsisListItem {
		private TextView titleView;
		private TextView synopsisView;
		private TextView dateView;
		
		public TextView getTitleView() {
			return titleView;
		}
		
		public void setTitleView(TextView titleView) {
			this.titleView = titleView;
		}
		
		public TextView getSynopsisView() {
			return synopsisView;
		}
		
		public void setSynopsisView(TextView synopsisView) {
			this.synopsisView = synopsisView;
		}
		
		public TextView getDateView() {
			return dateView;
		}
		
		public void setDateView(TextView dateView) {
			this.dateView = dateView;
		}
	}
	
	/**
	 * Row holding only the topic label.
	 */
	public static class NewsTopicListItem {
		private TextView newsTopicLabel;
		
		public TextView getNewsTopicLabel() {
			return newsTopicLabel;
		}
		
		public void setNewsTopicLabel(TextView newsTopicLabel) {
			this.newsTopicLabel = newsTopicLabel;
		}
	}
	
	/**
	 * Row holding only the recreation name label.
	 */
	public static class RecreationListItem {
		private TextView recreationNameLabel;
		
		public TextView getRecreationNameLabel() {
			return recreationNameLabel;
		}
		
		public void setRecreationNameLabel(TextView recreationNameLabel) {
			this.recreationNameLabel = recreationNameLabel;
		}
	}
	
	/**
	 * Row with one image and three text views for the title, info and creation time.
	 */
	public static class TwitterListItem {
		private TextView titleView;
		private ImageView imageView;
		private TextView infoView;
		private TextView createdAtView;

		public TextView getTitleView() {
			return titleView;
		}

		public void setTitleView(TextView titleView) {
			this.titleView = titleView;
		}

		public ImageView getImageView() {
			return imageView;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}

		public TextView getInfoView() {
			return infoView;
		}

		public void setInfoView(TextView infoView) {
			this.infoView = infoView;
		}

		public TextView getCreatedAtView() {
			return createdAtView;
		}

		public void setCreatedAtView(TextView createdAtView) {
			this.createdAtView = createdAtView;
		}
	}
}
