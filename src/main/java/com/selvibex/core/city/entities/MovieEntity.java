package com.selvibex.core.city.entities;

/**
 * A movie, or one showtime of a movie at a theater. A movie fills the title, rating and runtime; a
 * showtime fills the movie and theater ids and names and the time.
 */
public class MovieEntity extends BaseCityEntity {

	private String title;

	private String mpaaRating;

	/** Running time as shown, e.g. "1 hr 52 min" */
	private String runtime;

	/** Id of the movie this showtime is for, equal to that movie's id */
	private String movieId;

	/** Title of the movie this showtime is for, equal to that movie's title */
	private String movieName;

	/** Id of the theater this showtime is at, equal to that theater's id */
	private String theaterId;

	/** Name of the theater this showtime is at, equal to that theater's name */
	private String theaterName;

	/** Start time as shown, e.g. "7:30 PM" */
	private String time;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMpaaRating() {
		return mpaaRating;
	}

	public void setMpaaRating(String mpaaRating) {
		this.mpaaRating = mpaaRating;
	}

	public String getRuntime() {
		return runtime;
	}

	public void setRuntime(String runtime) {
		this.runtime = runtime;
	}

	public String getMovieId() {
		return movieId;
	}

	public void setMovieId(String movieId) {
		this.movieId = movieId;
	}

	public String getMovieName() {
		return movieName;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	public String getTheaterId() {
		return theaterId;
	}

	public void setTheaterId(String theaterId) {
		this.theaterId = theaterId;
	}

	public String getTheaterName() {
		return theaterName;
	}

	public void setTheaterName(String theaterName) {
		this.theaterName = theaterName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
