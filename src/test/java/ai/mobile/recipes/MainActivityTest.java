package ai.mobile.recipes;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {
	@Test
	public void starts() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(4, a.mViewPager.getAdapter().getCount());
		waitFor(() -> a.findViewById(R.id.imgLatest).getVisibility() == View.VISIBLE);
		System.out.println("TITLE " + a.getSupportActionBar().getTitle());
	}
}
