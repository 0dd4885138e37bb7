package com.bravanor.kazhu.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.kazhu.AppTest;
import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.ProductDetailsActivity;
import com.bravanor.kazhu.net.json.GetProducts;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.robolectric.Robolectric;

import apistub.Accounts;
import apistub.PayEndpoints;

/** A logged-in user of the stand-in's travel products (seed/pay.json). */
abstract class ShopTest extends AppTest {

	Accounts.User user;

	@Before
	public void logIn() {
		LoginActivity.isExperienceLogin = false;
		ProductDetailsActivity.mActivities = null;
		user = loggedIn();
	}

	/** The product as pay/product/all lists it. */
	static GetProducts.Product product(String id) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.readValue(mapper.writeValueAsString(PayEndpoints.get().products.get(id)), GetProducts.Product.class);
	}

	/** Starts the activity of an intent, its extras copied as Android passes them. */
	static <T extends Activity> T open(Class<T> type, Intent started) {
		Parcel parcel = Parcel.obtain();
		started.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
	}

	static Intent intent(Class<?> type) {
		return new Intent(KaZhuApplication.getContext(), type);
	}

	static void tap(View view) {
		view.performClick();
		idle();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	/** The text of a view in row i of a list (after its header). */
	static String rowText(ListView rows, int i, int viewId) {
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount() + i, null, rows);
		return text(row.findViewById(viewId));
	}
}
