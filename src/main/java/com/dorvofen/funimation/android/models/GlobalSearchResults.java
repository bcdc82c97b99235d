/*
 * Holds one global search's results as five typed lists, each starting empty so the counts work
 * before any setter runs. Callers fill the lists through the setters and read the totals from
 * getVideosCount and size.
 */
package com.dorvofen.funimation.android.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a global search: shows and each kind of video.
 */
public class GlobalSearchResults {
	/**
	 * The setters replace these lists outright and must not be given null, since both counts call
	 * size() on every list.
	 */
	private List<Show> mShows = new ArrayList<Show>();
	private List<Episode> mEpisodes = new ArrayList<Episode>();
	private List<Clip> mClips = new ArrayList<Clip>();
	private List<Movie> mMovies = new ArrayList<Movie>();
	private List<Trailer> mTrailers = new ArrayList<Trailer>();

	public List<Show> getShows() {
		return mShows;
	}

	public void setShows(List<Show> shows) {
		mShows = shows;
	}

	public List<Episode> getEpisodes() {
		return mEpisodes;
	}

	public void setEpisodes(List<Episode> episodes) {
		mEpisodes = episodes;
	}

	public List<Clip> getClips() {
		return mClips;
	}

	public void setClips(List<Clip> clips) {
		mClips = clips;
	}

	public List<Movie> getMovies() {
		return mMovies;
	}

	public void setMovies(List<Movie> movies) {
		mMovies = movies;
	}

	public List<Trailer> getTrailers() {
		return mTrailers;
	}

	public void setTrailers(List<Trailer> trailers) {
		mTrailers = trailers;
	}

	/**
	 * Counts every kind but shows, e.g. 3 episodes, 1 clip, 0 movies and 2 trailers give 6.
	 */
	public int getVideosCount() {
		return mEpisodes.size() + mClips.size() + mMovies.size() + mTrailers.size();
	}

	/** Shows and videos together. */
	public int size() {
		// With those 6 videos and 4 shows this returns 10.
		return mShows.size() + getVideosCount();
	}
}
