/*
 * Top-level recipe menu whose click handlers each start a browsing activity. The choices are the
 * alphabet view, the categories view, or browseRecipes with a "type" extra of top, country, events
 * or source that selects what it lists. Each handler takes a View, the signature that layout
 * onClick attributes require.
 */
package ai.mobile.recipes.activities;

import ai.mobile.recipes.R;
import ai.mobile.recipes.activities.base.TopLevelActivity;
import ai.mobile.recipes.activities.browse.browseRecipes;
import ai.mobile.recipes.activities.browse.browseRecipesAlphabet;
import ai.mobile.recipes.activities.browse.browseRecipesCategories;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

public class categoriesRecipes extends TopLevelActivity {

    private Menu menu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// The title comes from the recipes string resource. It is set before super.onCreate so
    	// TopLevelActivity's onCreate already sees it.
    	screenName = getString( R.string.recipes );
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_categories_recipes);
        
    }

    public void goAlphabet( View v ) {
    	
    	// Unlike the other handlers, this one passes no type extra to the alphabet screen.
    	startActivity( new Intent(getApplicationContext(), browseRecipesAlphabet.class) );
    	
    }
    
    public void goTop( View v ) {
        
    	// browseRecipes is started by four handlers, and only the "type" extra, here "top", tells
    	// them apart.
    	Intent goRecipes = new Intent(getApplicationContext(),browseRecipes.class);
    	goRecipes.putExtra("type", "top");
        startActivity(goRecipes);
    	
    }
    
    public void goCats( View v ) {
        
    	Intent goCategories = new Intent(getApplicationContext(),browseRecipesCategories.class);
    	// The categories screen is a separate activity but still receives a type extra,
    	// "categories".
    	goCategories.putExtra("type", "categories");
        startActivity(goCategories);
    	
    }
    
    public void goCountry( View v ) {
        
    	Intent goRecipes = new Intent(getApplicationContext(),browseRecipes.class);
    	// Same browseRecipes screen, listing by country.
    	goRecipes.putExtra("type", "country");
        startActivity(goRecipes);
    	
    }
    
    public void goEvent( View v ) {
        
    	Intent goRecipes = new Intent(getApplicationContext(),browseRecipes.class);
    	// Same browseRecipes screen, with the plural "events" as its type value.
    	goRecipes.putExtra("type", "events");
        startActivity(goRecipes);
    	
    }
    
    public void goSource( View v ) {
        
    	Intent goRecipes = new Intent(getApplicationContext(),browseRecipes.class);
    	// Same browseRecipes screen, listing by source.
    	goRecipes.putExtra("type", "source");
        startActivity(goRecipes);
    	
    }

}
