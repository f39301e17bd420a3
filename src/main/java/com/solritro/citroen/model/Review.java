package com.solritro.citroen.model;

import java.util.Date;

/**
 * One user review of a POI: who wrote it, the average price per person (0 or less when not
 * given), the score in tenths of a star (45 is 4.5 stars), the text and when it was written.
 */
public class Review {

	private String userNickName;
	private int avgPrice;
	/**
	 * Tenths of a star, so 30 is 3 stars. The constructor does not check the range.
	 */
	private int star;
	private String reviewBody;
	/**
	 * Kept as given, not copied: a caller that changes the Date changes the review.
	 */
	private Date time;

	public Review(String userNickName, int avgPrice, int star, String reviewBody, Date time) {
		this.userNickName = userNickName;
		this.avgPrice = avgPrice;
		this.star = star;
		this.reviewBody = reviewBody;
		this.time = time;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public int getAvgPrice() {
		return avgPrice;
	}

	public int getStar() {
		return star;
	}

	public String getReviewBody() {
		return reviewBody;
	}

	public Date getTime() {
		return time;
	}
}
