/*
 * Gives the app's top-level screens a shared action bar whose menu either broadcasts a tab-switch
 * request and closes the screen, opens settings or about, or turns the bar into an inline search
 * box. The inflated menu is kept in a field by onCreateOptionsMenu, and showSearch and hideSearch
 * read it, so they only work once the menu exists. Text typed into the search box is sent by the
 * done key or the search icon to doSearch. doSearch checks connectivity, restores the normal bar
 * and starts the recipe search screen.
 */
package ai.mobile.recipes.activities.base;

import ai.mobile.recipes.R;
import ai.mobile.recipes.activities.About;
import ai.mobile.recipes.activities.SettingsActivity;
import ai.mobile.recipes.activities.browse.searchRecipes;
import ai.mobile.recipes.utils.ConnectionCheck;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

/**
 * The base class for the top level activities of the app,
 * they have an actionbar displaying logo, and the items: home, favourites, search 
 * that allow switching between fragments/activities
 */
public class TopLevelActivity extends TrackedActivity
{
      /**
       * Set in onCreateOptionsMenu and null until then; showSearch and hideSearch look up their
       * items through it.
       */
      private Menu menu;

      @Override
      public boolean onCreateOptionsMenu(Menu menu) {
            this.menu = menu;
            getMenuInflater().inflate(R.menu.menu_main, menu);
            return true;
      }

      @Override
      public boolean onOptionsItemSelected(MenuItem item)
      {
            // Each handled item does its own navigation, and every id, handled or not, still
            // returns the superclass result below.
            switch (item.getItemId()) {
                  case R.id.action_home:
                        goHome();
                        break;
                  case R.id.action_library:
                        goLibrary();
                        break;
                  case R.id.action_search:
                        // showSearch ignores its argument, so a new throwaway View is enough here.
                        showSearch(new View(this));
                        break;
                  case R.id.action_favs:
                        goFavs();
                        break;
                  case R.id.action_tools:
                        goTools();
                        break;
                  case R.id.action_settings:
                        goSettings();
                        break;
                  case R.id.action_about:
                        goAbout();
                        break;
            }
            return super.onOptionsItemSelected(item);
      }

      /**
       * Goto the settings activity
       */
      public void goSettings()
      {
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            this.startActivity(intent);
      }

      /**
       * Goto the about activity
       */
      public void goAbout()
      {
            Intent intent = new Intent(getApplicationContext(), About.class);
            this.startActivity(intent);
      }

      /**
       * Switch to the home tab
       */
      protected void goHome()
      {
            // The four tab methods differ only in the index sent: home 0, library 1, favourites 2,
            // tools 3. The broadcast goes out first, and then this screen is finished.
            Intent intent = new Intent("ai.mobile.recipes.SWITCH_TAB");
            intent.putExtra("tab", 0);
            this.sendBroadcast(intent);
            this.finish();
      }

      /**
       * Switch to the library tab
       */
      protected void goLibrary()
      {
            Intent intent = new Intent("ai.mobile.recipes.SWITCH_TAB");
            intent.putExtra("tab", 1);
            this.sendBroadcast(intent);
            this.finish();
      }

      /**
       * Switch to the favourites tab
       */
      protected void goFavs()
      {
            Intent intent = new Intent("ai.mobile.recipes.SWITCH_TAB");
            intent.putExtra("tab", 2);
            this.sendBroadcast(intent);
            this.finish();
      }

      /**
       * Switch to the tools tab
       */
      protected void goTools()
      {
            Intent intent = new Intent("ai.mobile.recipes.SWITCH_TAB");
            intent.putExtra("tab", 3);
            this.sendBroadcast(intent);
            this.finish();
      }

      /**
       * Hide the menu items such that the action bar only displays a search box, 
       * back button, and search button
       * 
       * @param view - not used
       */
      public void showSearch(View view)
      {
            // Only home, favourites and search are hidden; library, tools, settings and about keep
            // their visibility.
            final MenuItem home    = menu.findItem(R.id.action_home);
            final MenuItem favs    = menu.findItem(R.id.action_favs);
            final MenuItem search  = menu.findItem(R.id.action_search);

            home.setVisible(false);
            favs.setVisible(false);
            search.setVisible(false);
            
            //Remove actionbar title
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            
            //Remove logo and up button
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            // setDisplayOptions replaces every display flag at once, so after this only the custom
            // view is shown, whatever the three calls above set.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            
            //Load custom xml layout in actionbar
            getSupportActionBar().setCustomView(R.layout.acb_search);
            View customView = getSupportActionBar().getCustomView();
            
            // set focus to the text field, and show the keyboard
            final EditText searchText = (EditText) customView.findViewById(R.id.acbSearchBox);
            // Focus is given first so the soft keyboard has a target; SHOW_IMPLICIT marks the
            // request as one the user did not ask for explicitly.
            searchText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
            
            // allow pressing of the "done" key
            searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                  @Override
                  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the done action starts a search; other editor actions do nothing
                        // here.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                              // do the search
                              doSearch(searchText.getText().toString());
                        }
                        // Returning false leaves the action unconsumed, so the editor's default
                        // handling of it still runs.
                        return false;
                  }
            });

            ImageView back = (ImageView) customView.findViewById(R.id.acbBack);
            back.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                        // The back arrow in the custom bar restores the normal action bar without
                        // searching.
                        hideSearch(view);
                  }
            });
            
            ImageView searchButton = (ImageView) customView.findViewById(R.id.acbSearch);
            searchButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                        // do the search
                        doSearch(searchText.getText().toString());
                  }
            });
      }
      
      /**
       * Hide the search controls and display the action menu items
       * 
       * @param view - not used
       */
      public void hideSearch(View view)
      {
            final MenuItem home    = menu.findItem(R.id.action_home);
            final MenuItem favs    = menu.findItem(R.id.action_favs);
            final MenuItem search  = menu.findItem(R.id.action_search);
            
            // Turns the title and logo back on and the custom view off, so the bar changed by
            // showSearch shows its normal content, then the three hidden items reappear.
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(false);
            
            home.setVisible(true);
            favs.setVisible(true);
            search.setVisible(true);
      }

      /**
       * Open the search window and perform a search
       * 
       * @param text - the text to search
       */
      public void doSearch(String text)
      {
            // open the search activity
            if (ConnectionCheck.isConnected(this)) {
                  // The bar is restored before the search screen starts, and the text is passed on
                  // unchanged, even when it is empty.
                  hideSearch(new View(this));
                  
                  Intent intent = new Intent(getApplicationContext(), searchRecipes.class);
                  intent.putExtra("search", text);
                  startActivity(intent);
            }
            else {
                  // When offline no screen is started, and the search box stays open with its
                  // text.
                  Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_LONG).show();
            }
      }
      
      protected void setActionBarColor()
      {
            // Replaces the action bar background with a solid blue drawable.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLUE));
      }
}
