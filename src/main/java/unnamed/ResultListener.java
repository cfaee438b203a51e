package unnamed;

/**
 * Told by a search result page when its search has finished.
 */
public interface ResultListener {
	/**
	 * PlaylistSearchFragment always passes true.
	 */
	void onSearchDone(boolean pageVisible);
}
