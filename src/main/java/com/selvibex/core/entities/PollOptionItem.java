package com.selvibex.core.entities;

import java.io.Serializable;

/**
 * One answer of a poll with its vote count. Serializable, because it travels inside a PollItem.
 */
public class PollOptionItem implements Serializable {

	private int id;

	/** Id of the poll this answer belongs to */
	private int pollId;

	private String answer;

	private int votes;

	/**
	 * Kept as the raw string received.
	 */
	private String createdAt;

	/**
	 * Kept as the raw string received.
	 */
	private String updatedAt;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPollId() {
		return pollId;
	}

	public void setPollId(int pollId) {
		this.pollId = pollId;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public int getVotes() {
		return votes;
	}

	public void setVotes(int votes) {
		this.votes = votes;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
}
