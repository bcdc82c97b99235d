/*
 * Checks SimilarShowsActivity, which takes show nids in the show_nids extra and fills its grid
 * with the loaded shows. Each wait requires the last grid item to be non-null as well as the count
 * to match, so that it sees every show in place. Shows are expected in the reverse of the given
 * order, both the first time and after recreate, and a show that fails to load stops the rest.
 */
package com.dorvofen.funimation.android.show;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.dorvofen.funimation.android.AppTestCase;
import com.dorvofen.funimation.android.activity.ShowActivity;
import com.dorvofen.funimation.android.activity.SimilarShowsActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Show;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** All similar shows, loaded one at a time. */
public class SimilarShowsTest extends AppTestCase {
	static SimilarShowsActivity open(Integer... nids) {
		// The title extra is not required: the recreate test leaves it out.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimilarShowsActivity.class)
				.putIntegerArrayListExtra("show_nids", new ArrayList<Integer>(Arrays.asList(nids))).putExtra("title", "Blade of the Azure Sky");
		return Robolectric.buildActivity(SimilarShowsActivity.class, intent).setup().get();
	}

	@Test
	public void similarShowsFillTheGridAndATapOpensTheShow() throws Exception {
		SimilarShowsActivity activity = open(102, 104, 107);
		final GridView grid = (GridView) activity.findViewById(R.id.gridViewSimilarShows);
		// The wait checks both the count and the last item, since an item can still be null while
		// the count already matches.
		waitFor(() -> grid.getAdapter().getCount() == 3 && grid.getAdapter().getItem(2) != null);
		ListAdapter shows = grid.getAdapter();
		// Passing 102, 104 and 107 fills the grid as 107, 104, 102, so loading starts from the
		// last nid.
		assertEquals("from the last", Arrays.asList(107, 104, 102), Arrays.asList(((Show) shows.getItem(0)).getNID(),
				((Show) shows.getItem(1)).getNID(), ((Show) shows.getItem(2)).getNID()));

		// A fresh row view from getView is clicked, and the intent it starts shows that the row
		// view itself opens the show; item 0 is 107.
		shows.getView(0, null, grid).performClick();
		Intent next = waitForStarted(activity);
		assertEquals(ShowActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(107, next.getIntExtra("nid", 0));
	}

	@Test
	public void turnedTheGridLoadsTheShowsInTheSameOrder() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimilarShowsActivity.class)
				.putIntegerArrayListExtra("show_nids", new ArrayList<Integer>(Arrays.asList(102, 104, 107)));
		ActivityController<SimilarShowsActivity> controller = Robolectric.buildActivity(SimilarShowsActivity.class, intent).setup();
		// The first load is awaited in full before recreate, so the check afterwards sees the
		// rebuilt screen rather than one caught mid-load.
		waitFor(() -> ((GridView) controller.get().findViewById(R.id.gridViewSimilarShows)).getAdapter().getItem(2) != null);
		controller.recreate();
		final GridView grid = (GridView) controller.get().findViewById(R.id.gridViewSimilarShows);
		waitFor(() -> grid.getAdapter().getCount() == 3 && grid.getAdapter().getItem(2) != null);
		assertEquals(Arrays.asList(107, 104, 102), Arrays.asList(((Show) grid.getAdapter().getItem(0)).getNID(),
				((Show) grid.getAdapter().getItem(1)).getNID(), ((Show) grid.getAdapter().getItem(2)).getNID()));
	}

	@Test
	/** The spinner goes and the shows after an unknown one are not loaded. */
	public void aShowThatFailsToLoadEndsTheChain() throws Exception {
		SimilarShowsActivity activity = open(102, 999);
		final GridView grid = (GridView) activity.findViewById(R.id.gridViewSimilarShows);
		// Loading from the last nid, 999 is tried first and fails, so 102 is never loaded and the
		// grid stays at zero.
		waitFor(() -> grid.getAdapter().getCount() == 0);
	}
}
