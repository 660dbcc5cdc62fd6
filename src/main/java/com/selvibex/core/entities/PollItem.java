package com.selvibex.core.entities;

import java.util.List;

/**
 * Poll entity shown as a host item. Its options carry the per-answer vote counts.
 */
public class PollItem extends HostItem {

	/** The text of the question */
	private String question;
	
	/** Date the poll was started */
	private String startsAt;
	
	/** Number of views for the poll */
	private int views;
	
	/**
	 * Kept as the raw string received, not parsed into a date.
	 */
	private String createdAt;
	
	
	/** Date and time the poll will expire and close */
	private String endsAt;
	
	/**
	 * Flag set from outside. It is not derived from startsAt or endsAt.
	 */
	private boolean live;
	
	
	/**
	 * May be null. Every poll builder checks for null before iterating.
	 */
	private List<PollOptionItem> pollOptions;
	
	
	/**
	 * Getting the text of the question
	 * @return Text of question
	 */
	public String getQuestion() {
		return this.question;
	}
	
	
	/**
	 * Setting the question for the text
	 * @param question Question to set
	 */
	public void setQuestion(String question) {
		this.question = question;
	}
	
	
	/**
	 * Getting the date the poll was turned on
	 * @return Date it was started
	 */
	public String getStartsAt() {
		return this.startsAt;
	}
	
	
	/**
	 * Setting the time the poll started
	 * @param startsAt Time to set
	 */
	public void setStartsAt(String startsAt) {
		this.startsAt = startsAt;
	}
	
	
	/**
	 * Getting the number of views for the poll
	 * @return Number of views
	 */
	public int getViews() {
		return this.views;
	}
	
	
	/**
	 * Setting the number of views for the current poll
	 * @param views Number of views to set
	 */
	public void setViews(int views) {
		this.views = views;
	}
	
	
	/**
	 * Getting the time the poll was created
	 * @return Poll creation date
	 */
	public String getCreatedAt() {
		return this.createdAt;
	}
	
	
	/**
	 * Setting the creation date of the poll
	 * @param createdAt Date to set
	 */
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	
	
	/**
	 * Getting the end date of the poll
	 * @return End date
	 */
	public String getEndsAt() {
		return this.endsAt;
	}
	
	
	/**
	 * Setting the end date of the poll
	 * @param endsAt End date of the poll
	 */
	public void setEndsAt(String endsAt) {
		this.endsAt = endsAt;
	}
	
	
	/**
	 * Checking if the poll is currently live
	 * @return True if the poll is live
	 */
	public boolean isLive() {
		return this.live;
	}
	
	
	/**
	 * Setting the current live state of the poll
	 * @param live True if the poll is live
	 */
	public void setLive(boolean live) {
		this.live = live;
	}
	
	
	/**
	 * Getting the list of poll options
	 * 
	 * @return List of poll options
	 */	
	public List<PollOptionItem> getPollOptions() {
		// Returns the stored list itself, so changes made by callers show up in this item.
		return pollOptions;
	}
	
	
	/**
	 * Setting the list of poll options
	 * 
	 * @param pollOptions List of poll options
	 */
	public void setPollOptions(List<PollOptionItem> pollOptions) {
		this.pollOptions = pollOptions;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object other) {
		// The null check is redundant with instanceof, which is false for null.
		if (other == null || !(other instanceof PollItem)) {
			return false;
		}
		PollItem otherItem = (PollItem)other;
		// Two polls are equal when their inherited id matches, whatever their question or options.
		return (otherItem.id == this.id);
	}
	
	
	@Override
	public String getType() {
		// The same "Polls" value is passed as the extra in Poll.returnToPolls.
		return "Polls";
	}

	@Override
	public String getHostItemName() {
		// The question text is used as the display name.
		return question;
	}
	
	
}
