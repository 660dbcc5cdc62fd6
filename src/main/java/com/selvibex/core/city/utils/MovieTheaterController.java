/*
 * Keeps process-wide caches of show times, movies and theaters fetched over HTTP, and answers
 * lookups against them. Each list starts null, which means not loaded. The request methods hand
 * CityHttpUtils a callback that parses the response with CityJSONParser and stores the result
 * through the matching save method. On a cache miss, a lookup starts the request and blocks its
 * thread for up to eight seconds before scanning the list.
 */
package com.selvibex.core.city.utils;

import android.util.Log;

import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.entities.BaseCityEntity;
import com.selvibex.core.city.entities.MovieEntity;
import com.selvibex.core.city.entities.TheaterEntity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MovieTheaterController {

    private List<BaseCityEntity> showTimes;
    private List<BaseCityEntity> movies;
    private List<BaseCityEntity> theaters;
    /**
     * Created lazily by instance() on first call and reused after that; the private constructor
     * leaves instance() as the only way to get one.
     */
    private static MovieTheaterController _sharedInstance;

    public static MovieTheaterController instance() {
	if (_sharedInstance == null)
	    _sharedInstance = new MovieTheaterController();
	return _sharedInstance;
    }

    private MovieTheaterController() {
    }

    public boolean isShowTimesLoaded() {
	return showTimes != null;
    }

    public void saveShowTimes(List<BaseCityEntity> showTimesLoaded) {
	showTimes = showTimesLoaded;
    }

    public boolean isMoviesLoaded() {
	return movies != null;
    }

    public void saveMovies(List<BaseCityEntity> moviesLoaded) {
	movies = moviesLoaded;
    }

    public boolean isTheatersLoaded() {
	return theaters != null;
    }

    public void saveTheaters(List<BaseCityEntity> theaterLoaded) {
	theaters = theaterLoaded;
    }

    /**
     * Groups one movie's show times by theater name, joining times for the same theater with " |
     * ". For movie id m1 with entries (A, 1:00), (B, 2:00), (A, 4:00), the result is {A=1:00 |
     * 4:00, B=2:00}, and the LinkedHashMap keeps theaters in first-seen order.
     */
    public Map<String, String> getTheatersToMovieMap(String movieId) {
	Map<String, String> linkingMap = new LinkedHashMap<String, String>();
	if (!isShowTimesLoaded()) {
	    requestShowTimes();
	    delay(8000);
	}
	// Every show time entry is cast to MovieEntity, so the list given to saveShowTimes must hold
	// only that type.
	for (BaseCityEntity item : showTimes) {
	    if (movieId.equals(((MovieEntity) item).getMovieId())) {
		String theaterName = ((MovieEntity) item).getTheaterName();
		if (linkingMap.containsKey(theaterName)) {
		    String time = linkingMap.get(theaterName);
		    time += " | " + ((MovieEntity) item).getTime();
		    linkingMap.put(theaterName, time);
		} else {
		    linkingMap.put(theaterName, ((MovieEntity) item).getTime());
		}
	    }
	}
	return linkingMap;
    }

    /**
     * Same grouping as getTheatersToMovieMap, but filtered by theater id and keyed by movie name.
     */
    public Map<String, String> getMoviesToTheaterMap(String theaterId) {
	Map<String, String> linkingMap = new LinkedHashMap<String, String>();
	if (!isShowTimesLoaded()) {
	    requestShowTimes();
	    delay(8000);
	}
	for (BaseCityEntity item : showTimes) {
	    if (theaterId.equals(((MovieEntity) item).getTheaterId())) {
		String movieName = ((MovieEntity) item).getMovieName();
		if (linkingMap.containsKey(movieName)) {
		    String time = linkingMap.get(movieName);
		    time += " | " + ((MovieEntity) item).getTime();
		    linkingMap.put(movieName, time);
		} else {
		    linkingMap.put(movieName, ((MovieEntity) item).getTime());
		}
	    }
	}
	return linkingMap;
    }

    /**
     * Linear search that returns the first theater whose name equals the argument exactly, or null
     * when none does.
     */
    public BaseCityEntity getTheaterByName(String theaterName) {
	if (!isTheatersLoaded()) {
	    requestAllTheaters();
	    delay(8000);
	}
	for (BaseCityEntity item : theaters) {
	    if (theaterName.equals(((TheaterEntity) item).getName())) {
		return item;
	    }
	}
	return null;
    }

    public BaseCityEntity getMovieByName(String moviesName) {
	if (!isMoviesLoaded()) {
	    requestAllMovies();
	    delay(8000);
	}
	for (BaseCityEntity item : movies) {
	    if (moviesName.equals(((MovieEntity) item).getTitle())) {
		return item;
	    }
	}
	return null;
    }

    public void requestData() {
	requestShowTimes();
	requestAllMovies();
	requestAllTheaters();
    }

    /**
     * wait() needs this object's monitor, which is why the method is synchronized; without it the
     * call throws IllegalMonitorStateException. Any failure, including interruption, is only
     * logged.
     */
    private synchronized void delay(int millisec) {
	try {
	    wait(millisec);
	} catch (Throwable e) {
	    Log.e("MovieTheaterController", "waiting error");
	}
    }

    /**
     * Returns at once; the callback replaces the cache with the parsed list when the response
     * arrives.
     */
    private void requestShowTimes() {
	AsyncCallback<String> callback = new AsyncCallback<String>() {

	    @Override
	    public void onResult(String result) {
		List<BaseCityEntity> showTimes = CityJSONParser.getShowTimes(result);
		saveShowTimes(showTimes);
	    }
	};
	CityHttpUtils.getShowTimes(callback);
    }

    private void requestAllMovies() {
	CityHttpUtils.getMovies(new AsyncCallback<String>() {
	    @Override
	    public void onResult(String result) {
		List<BaseCityEntity> movies = CityJSONParser.getMovieItems(result);
		saveMovies(movies);
	    }
	}, null);
    }

    private void requestAllTheaters() {
	CityHttpUtils.getTheaters(new AsyncCallback<String>() {

	    @Override
	    public void onResult(String result) {
		List<BaseCityEntity> theaters = CityJSONParser.getTheaterItems(result);
		saveTheaters(theaters);
	    }
	}, null);
    }

}
