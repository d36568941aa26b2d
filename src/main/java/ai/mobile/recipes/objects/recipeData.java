/*
 * A mutable value holder for one recipe, where each field has a getter and a setter and nothing is
 * checked on set. String fields start as null and the two ints as 0. getRelatedRecipesArray
 * derives a list from the comma-separated related-recipes string, and toString gives a debug text
 * of part of the fields.
 */
package ai.mobile.recipes.objects;

import java.util.ArrayList;
import java.util.Arrays;

public class recipeData {

    public recipeData() {
    }

    
    private int id = 0;
    private String title = null;
    private String date = null;
    private String ingredients = null;
    private String making = null;
    private String notes = null;
    private String subrecipes = null;
    private String subtitle = null;

    public void setID(int dataID) {
        id = dataID;
    }
    public int getID() {
        return id;
    }

    public void setTitle(String dataTitle) {
        title = dataTitle;
    }
    public String getTitle() {
        return title;
    }

    public void setDate(String dataDate) {
        date = dataDate;

    }
    public String getDate() {
        return date;

    }

    public void setIngredients(String dataIngredients) {
        ingredients = dataIngredients;

    }
    public String getIngredients() {
        return ingredients;

    }

    public void setMaking(String dataMaking) {
        making = dataMaking;

    }
    public String getMaking() {
        return making;

    }

    public void setNotes(String dataNotes) {
        notes = dataNotes;

    }
    public String getNotes() {
        return notes;

    }

    public void setSubrecipes(String dataSubrecipes) {
        subrecipes = dataSubrecipes;

    }
    public String getSubrecipes() {
        return subrecipes;

    }

    private String photoURL = null;
    public void setPhotoURL(String PhotoURL) {
        photoURL = PhotoURL;

    }
    public String getPhotoURL() {
        return photoURL;

    }

    private int subrecipe_id = 0;
    public void setSubrecipe_id(int Subrecipe_id) {
        subrecipe_id = Subrecipe_id;

    }
    public int getSubrecipe_id() {
        return subrecipe_id;

    }

    private String cook_time = null;
    public String getCook_time() {
        return cook_time;
    }
    public void setCookTime(String c_time) {
        cook_time = c_time;
    }

    private String prep_time = null;
    public String getPrepTime() {
        return prep_time;
    }
    public void setPrepTime(String p_time) {
        prep_time = p_time;
    }

    private String portions = null;
    public String getPortions() {
        return portions;
    }
    public void setPortions(String portions_) {
        portions = portions_;
    }

    private String related_recipes = null;
    public String getRelatedRecipes() {
        return related_recipes;
    }
    /**
     * Splits on bare commas without trimming, so "a, b" gives ["a", " b"]. String.split drops
     * trailing empty pieces, so "a,b," gives ["a", "b"], while "" gives one empty string. It calls
     * split on the stored string, so setRelatedRecipes must have set a non-null value first or
     * this throws NullPointerException. The result is a new ArrayList the caller may change.
     */
    public ArrayList<String> getRelatedRecipesArray() {
        return new ArrayList<>(Arrays.asList(related_recipes.split(",")));
    }
    public void setRelatedRecipes(String recipes_) {
        related_recipes = recipes_;
    }

    @Override
    public String toString() {
        // Leaves out subtitle, cook and prep time, portions and related recipes, so two objects
        // that differ only in those print the same text.
        return "recipeDataSet [id=" + id + ", title=" + title + ", date=" + date + ", ingredients=" + ingredients
                + ", making=" + making + ", notes=" + notes + ", subrecipes=" + subrecipes
                + ", subrecipe_id=" + subrecipe_id + ", photoURL=" + photoURL + "]";
    }

    public void setSubtitle(String subtitle_) {
        subtitle = subtitle_;
    }
    public String getSubtitle() {
        return subtitle;
    }

}
