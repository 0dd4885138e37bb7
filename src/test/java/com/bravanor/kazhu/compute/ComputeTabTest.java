/*
 * Checks, under Robolectric, that the compute tab of the main screen leads to three screens. A
 * logged-in main screen is built, the tab is clicked, and then each of three rows is clicked in
 * turn and the class name of the activity it starts is compared.
 */
package com.bravanor.kazhu.compute;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bravanor.kazhu.AppTest;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.AirPointComputeActivity;
import com.bravanor.kazhu.activity.HotelPointComputeActivity;
import com.bravanor.kazhu.activity.KazhuActivity;
import com.bravanor.kazhu.activity.MyRouteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The compute tab of the main screen opens the two calculators and my trips. */
public class ComputeTabTest extends AppTest {

	@Test
	public void computeTabOpensCalculatorsAndTrips() {
		loggedIn();
		KazhuActivity main = Robolectric.buildActivity(KazhuActivity.class).setup().get();
		main.findViewById(R.id.layout_compute).performClick();
		idle();
		assertEquals(HotelPointComputeActivity.class.getName(), next(main, R.id.rlhotel));
		assertEquals(AirPointComputeActivity.class.getName(), next(main, R.id.rlair));
		assertEquals(MyRouteActivity.class.getName(), next(main, R.id.rlroute));
	}

	private static String next(KazhuActivity main, int row) {
		main.findViewById(row).performClick();
		// getNextStartedActivity takes the intent it returns off the application's queue, so each
		// row's click must be read right after it, in the same order.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return started.getComponent().getClassName();
	}
}
