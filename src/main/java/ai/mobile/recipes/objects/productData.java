package ai.mobile.recipes.objects;

/**
 * Mutable bean for one product, spice or advice. Strings default to null and ints to 0 until set.
 */
public class productData {

    private int id = 0;
    private String title = null;
    private String description = null;
    private String photoURL = null;

    public void setID(int dataID) {
        id = dataID;
    }

    public void setTitle(String dataTitle) {
        title = dataTitle;
    }
    public String getTitle() {
        return title;
    }

    public void setDescription(String dataDescription) {
        description = dataDescription;
    }
    public String getDescription() {
        return description;
    }

    public void setPhotoURL(String PhotoURL) {
        photoURL = PhotoURL;
    }
    public String getPhotoURL() {
        return photoURL;
    }
}
