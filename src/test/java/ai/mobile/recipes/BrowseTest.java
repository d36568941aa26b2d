/*
 * Robolectric checks of the browse screens against the loopback recipes server. They cover recipes
 * by letter, the top, country, event and source lists, categories with subcategories, and
 * products, spices and advices, plus replies that cannot be read and network errors. Answers
 * arrive over the network on the main looper, so each step waits until the list reaches an
 * expected row count. The helpers read the list's adapter, pick spinner entries and page through
 * results with the "more" button; pages hold five rows, and the last page may hold fewer.
 */
package ai.mobile.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.mobile.recipes.activities.browse.browseProducts;
import ai.mobile.recipes.activities.browse.browseRecipes;
import ai.mobile.recipes.activities.browse.browseRecipesAlphabet;
import ai.mobile.recipes.activities.browse.browseRecipesCategories;
import ai.mobile.recipes.activities.categoriesRecipes;
import ai.mobile.recipes.activities.view.viewProduct;
import ai.mobile.recipes.activities.view.viewRecipe;
import ai.mobile.recipes.objects.searchResult;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTest {

	private static <T extends Activity> T start(Class<T> type, String browse) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// A null browse leaves the type extra off, for screens that need none.
		if (browse != null) intent.putExtra("type", browse);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.listResults);
	}

	private static int rows(Activity a) {
		// A list with no adapter yet counts as zero rows, so waitFor can poll before the first
		// reply arrives.
		return list(a).getAdapter() == null ? 0 : list(a).getAdapter().getCount();
	}

	private static searchResult row(Activity a, int i) {
		// Assumes that the adapter holds searchResult items.
		return (searchResult) list(a).getAdapter().getItem(i);
	}

	/**
	 * Picks a spinner entry as a user does, and waits for the list that it loads. (Robolectric's
	 * setSelection(int) calls the listener at once as well as on layout.)
	 */
	private static void pick(Activity a, int spinner, int position, int expectedRows) {
		((Spinner) a.findViewById(spinner)).setSelection(position, false);
		// Only the count is awaited, so a pick whose list has as many rows as the old one would
		// pass before the new rows arrive.
		waitFor(() -> rows(a) == expectedRows);
	}

	/** Scrolls the list to its end, where "more" shows while pages remain, and gives the button. */
	private static View scrollToEnd(Activity a) {
		ListView list = list(a);
		// Selecting the last row brings the list's end on screen, and 100 ms of idling lets the
		// layout run.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Robolectric does not scroll by itself, so the idle scroll state is handed to the
		// screen's own listener, which decides whether "more" shows.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		return a.findViewById(R.id.more);
	}

	/** Scrolls to the end, where "more" shows at the bottom edge, and taps it. */
	private static void more(Activity a, int expectedRows) {
		View more = scrollToEnd(a);
		assertEquals(View.VISIBLE, more.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The button must sit on its parent's bottom edge: its bottom equals the parent's height.
		assertEquals(((View) more.getParent()).getHeight(), more.getBottom());
		more.performClick();
		waitFor(() -> rows(a) == expectedRows);
	}

	private static void noMore(Activity a) {
		// After the last page the button is GONE, not merely invisible.
		assertEquals(View.GONE, scrollToEnd(a).getVisibility());
	}

	@Test
	public void recipesByLetterFromTheLibrary() {
		// Polls are turned off so that no poll dialog opens over the library tab.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("setting_polls", false).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab 1 is the library; idling lets it lay out before its buttons are searched by text.
		main.mViewPager.setCurrentItem(1);
		idle();
		withText(main.mViewPager, "Подправки").performClick();
		assertEquals("spices", opened(main, browseProducts.class).getStringExtra("type"));
		withText(main.mViewPager, "Рецепти").performClick();
		categoriesRecipes hub = Robolectric.buildActivity(categoriesRecipes.class, opened(main, categoriesRecipes.class)).setup().get();
		withText(hub.findViewById(android.R.id.content), "По азбучен ред").performClick();
		browseRecipesAlphabet letters = Robolectric.buildActivity(browseRecipesAlphabet.class, opened(hub, browseRecipesAlphabet.class)).setup().get();
		// The screen opens on the first letter, which has a single recipe.
		waitFor(() -> rows(letters) == 1);
		assertEquals("Айран", row(letters, 0).getTitle());
		// Entry 15 of the letter spinner is "П", as the next line checks; its first page brings 5
		// rows.
		pick(letters, R.id.spLetter, 15, 5);
		assertEquals("П", ((Spinner) letters.findViewById(R.id.spLetter)).getSelectedItem());
		// A second page adds one row, giving 6, and then no more pages remain.
		more(letters, 6);
		noMore(letters);
		for (int i = 0; i < 6; i++) assertTrue(row(letters, i).getTitle().startsWith("П"));
		// Position 5 is the sixth row, and its id must travel to viewRecipe as recipe_id.
		list(letters).performItemClick(null, 5, 5);
		assertEquals(row(letters, 5).getId(), opened(letters, viewRecipe.class).getStringExtra("recipe_id"));
	}

	@Test
	public void topListsUseTheirFourOrderings() {
		browseRecipes top = start(browseRecipes.class, "top");
		// On the top list the ordering spinner lives in the action bar's custom view, not in the
		// layout.
		Spinner orderings = top.getSupportActionBar().getCustomView().findViewById(R.id.spCategory);
		assertEquals(4, orderings.getCount());
		waitFor(() -> rows(top) == 5);
		assertEquals("Баница", row(top, 0).getTitle());
		assertEquals("Пълнени чушки", row(top, 3).getTitle());
		// Ordering 2 changes the fourth row while the first row stays the same.
		orderings.setSelection(2, false);
		waitFor(() -> row(top, 3).getTitle().equals("Шопска салата"));
		assertEquals("Баница", row(top, 0).getTitle());
		// Pages fill 5, then 10, then 12, after which "more" is gone.
		more(top, 10);
		more(top, 12);
		noMore(top);
		// Position 11 is the last of the 12 rows.
		list(top).performItemClick(null, 11, 11);
		assertEquals(row(top, 11).getId(), opened(top, viewRecipe.class).getStringExtra("recipe_id"));
	}

	@Test
	public void countryEventAndSourceListsFollowTheirSpinners() {
		browseRecipes country = start(browseRecipes.class, "country");
		Spinner countries = country.getSupportActionBar().getCustomView().findViewById(R.id.spCategory);
		waitFor(() -> rows(country) == 5);
		assertEquals("България", countries.getItemAtPosition(0));
		assertEquals(3, countries.getCount());
		more(country, 10);
		// Picking country 1 replaces the 10 loaded rows with that country's single recipe.
		pick(country, R.id.spCategory, 1, 1);
		assertEquals("Пица Маргарита", row(country, 0).getTitle());

		browseRecipes events = start(browseRecipes.class, "events");
		waitFor(() -> rows(events) == 5);
		// The events list has 6 recipes: one page of 5 and a page of 1.
		more(events, 6);
		assertEquals("Великден", ((Spinner) events.getSupportActionBar().getCustomView().findViewById(R.id.spCategory)).getItemAtPosition(1));

		browseRecipes source = start(browseRecipes.class, "source");
		waitFor(() -> rows(source) == 5);
		// The source list has 7 recipes, 5 and then 2.
		more(source, 7);
	}

	@Test
	public void categoriesThenSubcategoriesInADrawer() {
		ActivityController<browseRecipesCategories> c = Robolectric.buildActivity(browseRecipesCategories.class,
				new Intent(RuntimeEnvironment.getApplication(), browseRecipesCategories.class).putExtra("type", "categories")).setup();
		browseRecipesCategories cats = c.get();
		Spinner category = cats.findViewById(R.id.spCategory);
		// The category spinner fills once the reply arrives, with a prompt first and two
		// categories.
		waitFor(() -> category.getCount() == 3);
		assertEquals("Моля, изберете", category.getItemAtPosition(0));
		// Subcategories stay hidden until a real category is chosen.
		assertEquals(View.GONE, cats.findViewById(R.id.subcatContainer).getVisibility());
		category.setSelection(1, false);
		Spinner subcategory = cats.findViewById(R.id.spSubCategory);
		waitFor(() -> cats.findViewById(R.id.subcatContainer).getVisibility() == View.VISIBLE);
		assertEquals(3, subcategory.getCount());
		// Choosing a category alone loads no recipes.
		assertEquals(0, rows(cats));
		pick(cats, R.id.spSubCategory, 1, 5);
		// A second of idling lets the category panel finish hiding before its visibility is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, cats.findViewById(R.id.cats).getVisibility());
		assertEquals(View.VISIBLE, list(cats).getVisibility());
		// The title joins the category and the subcategory with " > ".
		assertEquals("Основни ястия > С месо", cats.getSupportActionBar().getTitle());
		more(cats, 7);

		// The toggle item shows the category panel again and hides the list.
		shadowOf(cats).clickMenuItem(R.id.action_toggle_cat);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, cats.findViewById(R.id.cats).getVisibility());
		assertEquals(View.GONE, list(cats).getVisibility());
		// Choosing the subcategory prompt keeps the category panel showing.
		subcategory.setSelection(0, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, cats.findViewById(R.id.cats).getVisibility());
	}

	@Test
	public void productsSpicesAndAdvicesOpenTheirItems() {
		browseProducts products = start(browseProducts.class, "products");
		waitFor(() -> rows(products) == 1);
		// Letter entry 12 gives 5 products on the first page and 6 in all.
		pick(products, R.id.spLetter, 12, 5);
		more(products, 6);
		// Builds a fresh row for position 0 through the adapter so that its title and subtext can
		// be read.
		View first = list(products).getAdapter().getView(0, null, list(products));
		assertEquals("Мляко", ((TextView) first.findViewById(R.id.resultListTitle)).getText().toString());
		assertEquals("Млечен продукт", ((TextView) first.findViewById(R.id.resultListText)).getText().toString());
		list(products).performItemClick(null, 0, 0);
		Intent item = opened(products, viewProduct.class);
		assertEquals("products", item.getStringExtra("type"));
		// The product's id and type travel as string extras.
		assertEquals("2", item.getStringExtra("id"));

		viewProduct milk = Robolectric.buildActivity(viewProduct.class, item).setup().get();
		TextView description = milk.findViewById(R.id.tvProductDescr);
		waitFor(() -> description.getText().length() > 0);
		assertEquals("Мляко", ((TextView) milk.findViewById(R.id.tvProductTitle)).getText().toString());
		assertEquals("Мляко: описание и употреба в кухнята.", description.getText().toString().trim());
		// The photo view must get a drawable, so the image load finished.
		waitFor(() -> ((ImageView) milk.findViewById(R.id.ivRecipePhoto)).getDrawable() != null);
		float size = description.getTextSize();
		shadowOf(milk).clickMenuItem(R.id.action_incr_text);
		// Each text-size step changes the description by 2 px, so a step up and a step down return
		// to the starting size.
		assertEquals(size + 2, description.getTextSize(), 0.01);
		shadowOf(milk).clickMenuItem(R.id.action_decr_text);
		assertEquals(size, description.getTextSize(), 0.01);

		browseProducts spices = start(browseProducts.class, "spices");
		pick(spices, R.id.spLetter, 10, 5);
		list(spices).performItemClick(null, 0, 0);
		Intent spice = opened(spices, viewProduct.class);
		// A spice's subtitle travels in the intent and shows under its title; the action bar names
		// the kind of item.
		assertEquals("смлян", spice.getStringExtra("subtitle"));
		viewProduct cumin = Robolectric.buildActivity(viewProduct.class, spice).setup().get();
		waitFor(() -> ((TextView) cumin.findViewById(R.id.tvProductTitle)).getText().length() > 0);
		assertEquals("смлян", ((TextView) cumin.findViewById(R.id.tvProductSubtitle)).getText().toString());
		assertEquals("Подправка", cumin.getSupportActionBar().getTitle());

		browseProducts advices = start(browseProducts.class, "advices");
		waitFor(() -> rows(advices) == 5);
		// The advices spinner lists topics rather than letters, and topic 1 holds a single advice.
		assertEquals("Готвене", ((Spinner) advices.findViewById(R.id.spLetter)).getItemAtPosition(0));
		more(advices, 6);
		pick(advices, R.id.spLetter, 1, 1);
		assertEquals("Как да запазим зелените подправки", row(advices, 0).getTitle());
	}

	@Test
	public void anUnreadableReplyEndsTheLoadingAndSaysSo() throws Exception {
		// Every request gets an HTML page instead of the data the screens expect.
		withPage("<html>Профилактика</html>", () -> {
			start(browseRecipes.class, "top");
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Грешка: "));
			// The error toast has been shown and the loading dialog has been dismissed.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			// Clears the last toast so the second screen's own toast is the one awaited.
			ShadowToast.reset();
			start(browseRecipesCategories.class, "categories");
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}

	@Test
	public void aNetworkErrorOffersRetryAndNoClosesTheScreen() throws Exception {
		// With the server down, the retry dialog appears, and its negative button closes the
		// screen.
		withoutServer(() -> {
			browseRecipes top = start(browseRecipes.class, "top");
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();
			assertTrue(top.isFinishing());
		});
	}
}
