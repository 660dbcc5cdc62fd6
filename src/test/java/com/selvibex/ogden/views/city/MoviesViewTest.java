/*
 * Drives the movie screens through each other: the list toggles between movies and theatres, a
 * movie opens its show times per theatre, and a theatre opens its address, phone and films, each
 * film leading back to a movie. A second case builds a theatre screen from an entity with no id
 * and checks it shows its own rows at once with no loading state. A third calls the show-time
 * lookup from a worker thread after the setup screen has started and checks the result arrives
 * there too.
 */
package com.selvibex.ogden.views.city;

import static com.selvibex.ogden.views.city.CityScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.selvibex.core.TestSupport;
import com.selvibex.core.city.entities.MovieEntity;
import com.selvibex.core.city.entities.TheaterEntity;
import com.selvibex.core.city.utils.MovieTheaterController;
import com.selvibex.ogden.R;
import com.selvibex.ogden.views.SetupView;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoviesViewTest {

	@Before
	public void reset() {
		CityScreens.freshStart();
	}

	@Test
	public void moviesAndTheatersLeadToEachOther() {
		MoviesView view = start(MoviesView.class, new Intent());
		assertEquals(Arrays.asList("Movies", "Theatres"), choices(view));
		waitForRows(view, "[Movies]", "The River Run", "Night Lights", "Snow Day");
		assertEquals("PG-13", lower(view, "Night Lights"));
		choose(view, "Theatres");
		waitForRows(view, "[Theatres]", "Downtown Cinema", "Newgate 8", "Valley Drive-In");
		assertEquals("3651 Wall Ave, Ogden, UT 84405", lower(view, "Newgate 8"));
		// Switching back proves the movie rows are restored and not left showing theatres.
		choose(view, "Movies");
		waitForRows(view, "[Movies]", "The River Run", "Night Lights", "Snow Day");

		MovieItemView movie = Robolectric.buildActivity(MovieItemView.class, tapRow(view, "The River Run")).setup().get();
		// The details load after the screen opens, so the test waits for both theatre rows before
		// reading them.
		TestSupport.waitFor(() -> details(movie).size() == 2);
		assertEquals("PG", shown(movie, R.id.detail_rated, R.id.detail_rated_container));
		assertEquals("1 hr 48 min", shown(movie, R.id.detail_length, R.id.detail_length_container));
		// Each detail row is the theatre name, a slash, then that theatre's times joined by " | ".
		assertEquals(Arrays.asList("Downtown Cinema / 1:00 PM | 4:00 PM | 7:15 PM", "Newgate 8 / 5:30 PM | 8:30 PM"), details(movie));

		TheaterItemView theater = Robolectric.buildActivity(TheaterItemView.class,
				tapDetail(movie, "Downtown Cinema / 1:00 PM | 4:00 PM | 7:15 PM")).setup().get();
		assertEquals("Downtown Cinema", shown(theater, R.id.detail_title, R.id.detail_title));
		TestSupport.waitFor(() -> details(theater).size() == 4);
		assertEquals(Arrays.asList("2351 Kiesel Ave / Ogden, UT, 84401", "801-555-0123", "The River Run / 1:00 PM | 4:00 PM | 7:15 PM",
				"Night Lights / 9:45 PM"), details(theater));
		// Tapping a film row yields an intent for the movie screen that carries the film's entity
		// as a serializable extra keyed by the entity class's canonical name; its id tells which
		// film was picked.
		Intent next = tapDetail(theater, "Night Lights / 9:45 PM");
		assertEquals(MovieItemView.class.getName(), next.getComponent().getClassName());
		assertEquals("m2", ((MovieEntity) next.getSerializableExtra(MovieEntity.class.getCanonicalName())).getId());
	}

	@Test
	public void theaterWithoutIdShowsItsRows() {
		// No id is set, so nothing can be looked up and only the phone becomes a row.
		TheaterEntity item = new TheaterEntity();
		item.setName("Valley Drive-In");
		item.setPhone("801-555-0125");
		TheaterItemView theater = start(TheaterItemView.class, new Intent().putExtra(TheaterEntity.class.getCanonicalName(), item));
		// With no lookup, the item list is visible and the progress container gone as soon as the
		// screen starts.
		assertEquals(View.VISIBLE, theater.findViewById(R.id.detail_items_container).getVisibility());
		assertEquals(View.GONE, theater.findViewById(R.id.theater_progress_container).getVisibility());
		assertEquals(Arrays.asList("801-555-0125"), details(theater));
	}

	@Test
	public void lookupOffTheUiThreadWaitsForShowTimes() throws Exception {
		// The setup screen starts first; the lookup then runs on its own thread, and the test
		// polls isDone so that get() below returns without blocking.
		start(SetupView.class, new Intent(Intent.ACTION_MAIN));
		FutureTask<Map<String, String>> lookup = new FutureTask<Map<String, String>>(
				() -> MovieTheaterController.instance().getTheatersToMovieMap("m1"));
		new Thread(lookup).start();
		TestSupport.waitFor(lookup::isDone);
		// Both theatres showing this film come back keyed by name with their joined times,
		// matching the movie screen's detail rows.
		assertEquals("{Downtown Cinema=1:00 PM | 4:00 PM | 7:15 PM, Newgate 8=5:30 PM | 8:30 PM}", lookup.get().toString());
	}
}
