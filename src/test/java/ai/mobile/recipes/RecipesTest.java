/*
 * Drives the recipe screens end to end under Robolectric: the home tab, viewRecipe loaded from the
 * web or from the local table, the photo lightbox, favourites, search and recipeTable itself. The
 * helpers build a viewRecipe intent from a source and an id, start it, and wait until
 * recipeContainer is visible, which is how a loaded recipe is detected. Tests then read TextViews
 * and menu icon resources. Preferences carry over between screens within a test, so text size and
 * favourites are checked by opening a second screen. A network failure is produced either by
 * withoutServer or by clearing the active network in the shadow ConnectivityManager.
 */
package ai.mobile.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.mobile.recipes.activities.Lightbox;
import ai.mobile.recipes.activities.browse.searchRecipes;
import ai.mobile.recipes.activities.view.viewRecipe;
import ai.mobile.recipes.db.recipeTable;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RecipesTest extends AppTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The main screen, once Home has shown the latest recipe's photo or the placeholder. */
	private static MainActivity main() {
		// commit() writes synchronously, so the activity started next already sees splash and
		// polls off and only the imgLatest condition decides when startMain returns.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("setting_splash", false).putBoolean("setting_polls", false).commit();
		// The condition holds for a downloaded photo as well as for the placeholder, because both
		// leave a drawable in a visible imgLatest.
		return startMain(main -> main.findViewById(R.id.imgLatest).getVisibility() == View.VISIBLE
				&& ((ImageView) main.findViewById(R.id.imgLatest)).getDrawable() != null);
	}

	private static Intent recipe(String source, String id) {
		return new Intent(app(), viewRecipe.class).putExtra("source", source).putExtra("recipe_id", id);
	}

	private static ActivityController<viewRecipe> open(Intent intent) {
		// setup() brings the activity to resumed, but the recipe arrives later, so the container's
		// visibility is polled before the controller is returned.
		ActivityController<viewRecipe> c = Robolectric.buildActivity(viewRecipe.class, intent).setup();
		waitFor(() -> c.get().findViewById(R.id.recipeContainer).getVisibility() == View.VISIBLE);
		return c;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** New random recipes until the one with this title shows. */
	private static void randomUntil(viewRecipe r, String title) {
		// Capped at 500 tries, so an absent title ends in the failing assert below rather than an
		// endless loop; each click hides the container until the next recipe has loaded.
		for (int i = 0; i < 500 && !text(r, R.id.tvRecipeTitle).equals(title); i++) {
			shadowOf(r).clickMenuItem(R.id.action_new_rand);
			waitFor(() -> r.findViewById(R.id.recipeContainer).getVisibility() == View.VISIBLE);
		}
		assertEquals(title, text(r, R.id.tvRecipeTitle));
	}

	private static int icon(viewRecipe r, int item) {
		// Returns the resource id the menu item's icon was created from, read through the
		// Robolectric drawable shadow, so it can be compared with R.drawable ids.
		Drawable icon = ((ActionMenuItemView) r.findViewById(item)).getItemData().getIcon();
		return shadowOf(icon).getCreatedFromResId();
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active NetworkInfo, the app's connectivity check reports no connection without
		// any request being sent.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void homeShowsTheLatestPhotoAndOpensLatestAndRandom() {
		MainActivity main = main();
		// The home buttons are found by their label inside the pager; each one starts viewRecipe
		// with a keyword id rather than a number.
		withText(main.mViewPager, "Рецепта на деня").performClick();
		assertEquals("latest", opened(main, viewRecipe.class).getStringExtra("recipe_id"));
		withText(main.mViewPager, "Произволна рецепта").performClick();
		Intent rand = opened(main, viewRecipe.class);
		assertEquals("rand", rand.getStringExtra("recipe_id"));
		assertEquals("web", rand.getStringExtra("source"));

		// With image downloads off, a freshly started main screen shows the placeholder resource
		// instead of the photo.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("setting_download_images", false).commit();
		ImageView placeholder = main().findViewById(R.id.imgLatest);
		assertEquals(R.drawable.placeholder, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void recipeShowsItsTextTimesAndPhoto() {
		viewRecipe r = open(recipe("web", "1")).get();
		assertEquals("Пълнени чушки", text(r, R.id.tvRecipeTitle));
		assertEquals("с кайма и ориз", text(r, R.id.tvRecipeSubtitle));
		assertEquals("20 мин.", text(r, R.id.tvPrepMin));
		assertEquals("60 мин.", text(r, R.id.tvCookMin));
		assertEquals("4", text(r, R.id.tvPortionsCount));
		assertTrue(text(r, R.id.tvProducts).startsWith("8 чушки"));
		assertTrue(text(r, R.id.tvMaking).startsWith("Запържете"));
		assertEquals("Поднесете с кисело мляко.", text(r, R.id.tvNotes));
		assertEquals(View.VISIBLE, r.findViewById(R.id.tvNotes).getVisibility());
		ImageView photo = r.findViewById(R.id.ivRecipePhoto);
		// The photo arrives after the text, so the tap waits until the ImageView holds a drawable.
		waitFor(() -> photo.getDrawable() != null);

		// A photo tap opens the full photo with the title.
		photo.performClick();
		Intent full = opened(r, Lightbox.class);
		assertEquals("Пълнени чушки", full.getStringExtra("title"));
		// The lightbox receives an absolute photo URL built on the server's base URL, not a
		// relative path.
		assertEquals(server.url() + "/storage/images/recipes/recipe1.png", full.getStringExtra("photo"));
		Lightbox box = Robolectric.buildActivity(Lightbox.class, full).setup().get();
		assertEquals("Пълнени чушки", text(box, R.id.lightboxTitle));
		waitFor(() -> ((ImageView) box.findViewById(R.id.lightboxImage)).getDrawable() != null);

		viewRecipe cold = open(recipe("web", "9")).get();
		assertEquals("Таратор", text(cold, R.id.tvRecipeTitle));
		// Recipe 9 has no times, portions or notes, and their containers are hidden rather than
		// left empty.
		assertEquals(View.GONE, cold.findViewById(R.id.contPrep).getVisibility());
		assertEquals(View.GONE, cold.findViewById(R.id.contCook).getVisibility());
		assertEquals(View.GONE, cold.findViewById(R.id.contPortions).getVisibility());
		assertEquals(View.GONE, cold.findViewById(R.id.tvNotes).getVisibility());

		assertEquals("Сарми", text(open(recipe("web", "latest")).get(), R.id.tvRecipeTitle));
	}

	@Test
	public void recipeMenuRandomScreenShareAndTextSize() {
		viewRecipe r = open(recipe("web", "rand")).get();
		shadowOf(r).clickMenuItem(R.id.action_new_rand);
		// Asking for a new random recipe hides the container at once; it shows again only when the
		// next recipe has loaded.
		assertEquals(View.GONE, r.findViewById(R.id.recipeContainer).getVisibility());
		waitFor(() -> r.findViewById(R.id.recipeContainer).getVisibility() == View.VISIBLE);
		// Each random recipe shows only its own subtitle, notes and times.
		randomUntil(r, "Пълнени чушки");
		// Cycling between recipes checks that fields are overwritten, so a value from the previous
		// recipe must not remain.
		randomUntil(r, "Таратор");
		assertEquals("студена супа", text(r, R.id.tvRecipeSubtitle));
		assertEquals(View.GONE, r.findViewById(R.id.tvNotes).getVisibility());
		randomUntil(r, "Пиле с ориз");
		// A recipe with no subtitle empties the field, and its prep container is visible again
		// after the previous recipe hid it.
		assertEquals("", text(r, R.id.tvRecipeSubtitle));
		assertEquals(View.VISIBLE, r.findViewById(R.id.contPrep).getVisibility());

		// The same item toggles FLAG_KEEP_SCREEN_ON: the first click sets the bit and the second
		// clears it.
		shadowOf(r).clickMenuItem(R.id.action_keep_screen_on);
		assertTrue((r.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		shadowOf(r).clickMenuItem(R.id.action_keep_screen_on);
		assertEquals(0, r.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		shadowOf(r).clickMenuItem(R.id.action_share);
		// Share starts a chooser that wraps the share intent in EXTRA_INTENT; the subject is the
		// shown title and the text is the recipe page link ending in a numeric id.
		Intent chooser = shadowOf(r).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text(r, R.id.tvRecipeTitle), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("http://www.cooking-site.example/recipes/alphabet_list/index.php\\?id=\\d+"));

		// Two increases and one decrease leave one net step, which the assertion expects as 2
		// above the starting size; the size persists, so recipe 2 opens at it.
		float size = ((TextView) r.findViewById(R.id.tvMaking)).getTextSize();
		shadowOf(r).clickMenuItem(R.id.action_incr_text);
		shadowOf(r).clickMenuItem(R.id.action_incr_text);
		shadowOf(r).clickMenuItem(R.id.action_decr_text);
		assertEquals(size + 2, ((TextView) r.findViewById(R.id.tvMaking)).getTextSize(), 0.01);
		assertEquals(size + 2, ((TextView) open(recipe("web", "2")).get().findViewById(R.id.tvProducts)).getTextSize(), 0.01);
	}

	@Test
	public void pinchChangesTheTextSizeAndIsRemembered() {
		viewRecipe r = open(recipe("web", "1")).get();
		// The second pointer needs id 1 because both properties default to id 0; x = 100 and x =
		// 200 give an initial span of 100 px.
		MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		fingers[1].id = 1;
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		at[0].x = 100;
		at[1].x = 200;
		// ACTION_POINTER_DOWN combined with index 1 shifted into the pointer-index bits marks
		// pointer 1 as the one going down while pointer 0 is already down.
		r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// 200 px wider doubles the ratio: 13 sp + 2.
		at[1].x = 400;
		// Pointer 1 moves to x = 400, so the span grows from 100 to 300 px; the text size changes
		// on this move, without any up event.
		r.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// getTextSize reports pixels, so the expected 15 sp is scaled by scaledDensity.
		float px = r.getResources().getDisplayMetrics().scaledDensity;
		assertEquals(15 * px, ((TextView) r.findViewById(R.id.tvMaking)).getTextSize(), 0.01);
		// A newly opened recipe starts at the pinched size, so the result is stored and not only
		// applied to the current views.
		assertEquals(15 * px, ((TextView) open(recipe("web", "2")).get().findViewById(R.id.tvNotes)).getTextSize(), 0.01);
	}

	@Test
	public void recipeOffersRetryOnANetworkErrorAndClosesOffline() throws Exception {
		// Inside withoutServer the load fails and a retry dialog appears; its negative button
		// finishes the activity once the looper has run.
		withoutServer(() -> {
			ActivityController<viewRecipe> c = Robolectric.buildActivity(viewRecipe.class, recipe("web", "1")).setup();
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
			AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("Връзката със сървъра не успя. Да опитам ли отново?", ((TextView) retry.findViewById(android.R.id.message)).getText().toString());
			retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();
			assertTrue(c.get().isFinishing());
		});
		// Offline, the toast is already shown and the activity is already finishing when setup()
		// returns, so no waiting is needed.
		offline();
		viewRecipe r = Robolectric.buildActivity(viewRecipe.class, recipe("web", "1")).setup().get();
		assertEquals("Няма връзка с интернет.", ShadowToast.getTextOfLatestToast());
		assertTrue(r.isFinishing());

		// With connection messages off the screen closes without a word.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("setting_connection_messages", false).commit();
		// reset() discards earlier toasts, so a count of 0 below refers only to this start.
		ShadowToast.reset();
		assertTrue(Robolectric.buildActivity(viewRecipe.class, recipe("web", "1")).setup().get().isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void anUnknownRecipeIsReportedAndNothingIsSharedOrSaved() {
		// Id 999 does not exist, so recipeContainer is not waited on here.
		viewRecipe r = Robolectric.buildActivity(viewRecipe.class, recipe("web", "999")).setup().get();
		shadowOf(r).clickMenuItem(R.id.action_share);
		// The failure shows up as a toast with the error prefix; waiting for it makes sure the
		// load has ended before the second share and the star.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Грешка: "));
		shadowOf(r).clickMenuItem(R.id.action_share);
		shadowOf(r).clickMenuItem(R.id.action_set_fav);
		// With no recipe loaded, share starts nothing and the star keeps its empty icon, so
		// nothing was saved.
		assertNull(shadowOf(r).getNextStartedActivity());
		assertEquals(R.drawable.ic_menu_star, icon(r, R.id.action_set_fav));
	}

	@Test
	public void starSavesTheRecipeForFavouritesAndRemovesIt() {
		viewRecipe r = open(recipe("web", "3")).get();
		assertEquals(R.drawable.ic_menu_star, icon(r, R.id.action_set_fav));
		// Starring a web recipe saves it locally, shows a toast and switches the icon to the
		// filled star.
		shadowOf(r).clickMenuItem(R.id.action_set_fav);
		assertEquals("Рецептата е добавена в любими", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_menu_star_full, icon(r, R.id.action_set_fav));

		MainActivity main = main();
		// Page 2 of the main pager holds the favourites grid; one saved recipe gives one cell once
		// the looper has run.
		main.mViewPager.setCurrentItem(2);
		idle();
		GridView grid = main.findViewById(R.id.lvFavs);
		assertEquals(1, grid.getAdapter().getCount());
		// A favourite opens from the local table: source db, with the same id 3 that the web
		// recipe had.
		grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
		Intent fromTable = opened(main, viewRecipe.class);
		assertEquals("db", fromTable.getStringExtra("source"));
		assertEquals("3", fromTable.getStringExtra("recipe_id"));
		// The stored copy shows the same title, subtitle and products as the web version and
		// starts with the filled star.
		viewRecipe saved = open(fromTable).get();
		assertEquals("Палачинки", text(saved, R.id.tvRecipeTitle));
		assertEquals("сладки", text(saved, R.id.tvRecipeSubtitle));
		assertEquals(text(r, R.id.tvProducts), text(saved, R.id.tvProducts));
		assertEquals(R.drawable.ic_menu_star_full, icon(saved, R.id.action_set_fav));

		// Unstarring from the stored copy deletes it, so a new main screen lists no favourites.
		shadowOf(saved).clickMenuItem(R.id.action_set_fav);
		assertEquals("Рецептата е премахната от любими", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_menu_star, icon(saved, R.id.action_set_fav));
		main.mViewPager.getAdapter();
		MainActivity again = main();
		again.mViewPager.setCurrentItem(2);
		idle();
		assertEquals(0, ((GridView) again.findViewById(R.id.lvFavs)).getAdapter().getCount());
	}

	@Test
	public void recipeTableAddsFindsAndDeletes() {
		recipeTable db = new recipeTable(app()).open();
		ai.mobile.recipes.objects.recipeData data = new ai.mobile.recipes.objects.recipeData();
		data.setID(42);
		data.setTitle("Кекс");
		data.setDate("12.17.2026");
		data.setIngredients("брашно");
		data.setMaking("печете");
		// addRecipe returns the new row id, while getRecipeExists and getRecipeBySiteID look up
		// the ID set on the data (42); column 3 of the returned cursor holds the title.
		long row = db.addRecipe(data);
		assertTrue(row > 0);
		assertTrue(db.getRecipeExists(42));
		assertFalse(db.getRecipeExists(43));
		assertEquals("Кекс", db.getRecipeBySiteID(42).getString(3));
		data.setPrepTime("25");
		data.setSubtitle("с какао");
		// updateRecipe is keyed by the row id; the changed prep time and subtitle are read back by
		// column name through getRecipe.
		assertTrue(db.updateRecipe((int) row, data));
		Cursor updated = db.getRecipe(row);
		assertEquals("25", updated.getString(updated.getColumnIndex(recipeTable.KEY_PREP_TIME)));
		assertEquals("с какао", updated.getString(updated.getColumnIndex(recipeTable.KEY_SUBTITLE)));
		// A recipe without a title is refused, and addRecipe returns -1 instead of a row id.
		data.setTitle(null);
		assertEquals(-1, db.addRecipe(data));
		// Delete returns true once and false when repeated, because the row is gone.
		assertTrue(db.deleteRecipe(row));
		assertFalse(db.getRecipeExists(42));
		assertFalse(db.deleteRecipe(row));
		db.close();
	}

	@Test
	public void searchListsMatchesPagesAndOpensThem() {
		MainActivity main = main();
		// The search item puts an EditText in the action bar's custom view; Done opens
		// searchRecipes with the query in the search extra.
		shadowOf(main).clickMenuItem(R.id.action_search);
		EditText box = main.getSupportActionBar().getCustomView().findViewById(R.id.acbSearchBox);
		box.setText("сол");
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Intent search = opened(main, searchRecipes.class);
		assertEquals("сол", search.getStringExtra("search"));

		searchRecipes results = Robolectric.buildActivity(searchRecipes.class, search).setup().get();
		ListView list = results.findViewById(R.id.listResults);
		// Results load in pages: 5 at first, then 5 more, then a final page of 1, so the list
		// holds 10 and then 11 after the two getMoreResults calls.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		results.getMoreResults(results.findViewById(R.id.more));
		waitFor(() -> list.getAdapter().getCount() == 10);
		results.getMoreResults(results.findViewById(R.id.more));
		waitFor(() -> list.getAdapter().getCount() == 11);
		// Position 10 is the single result of the last page; clicking it still opens viewRecipe
		// with an id.
		list.performItemClick(null, 10, 10);
		assertNotNull(opened(results, viewRecipe.class).getStringExtra("recipe_id"));

		shadowOf(main).clickMenuItem(R.id.action_search);
		View bar = main.getSupportActionBar().getCustomView();
		box = bar.findViewById(R.id.acbSearchBox);
		box.setText("ананас");
		// The bar's search button behaves like Done; a query with no matches shows the empty view
		// with its message.
		bar.findViewById(R.id.acbSearch).performClick();
		searchRecipes none = Robolectric.buildActivity(searchRecipes.class, opened(main, searchRecipes.class)).setup().get();
		waitFor(() -> none.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals("Няма намерени резултати.", text(none, R.id.empty));

		// Offline, the same box answers Done with the no-connection toast.
		offline();
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Няма връзка с интернет.", ShadowToast.getTextOfLatestToast());
	}
}
