package com.dorvofen.funimation.android;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent search queries that SearchableActivity saves and offers them as suggestions.
 */
public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	public static final String AUTHORITY = "com.dorvofen.funimation.android";
	public static final int MODE = DATABASE_MODE_QUERIES;

	public SearchSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
