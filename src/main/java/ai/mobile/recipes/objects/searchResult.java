package ai.mobile.recipes.objects;

/**
 * One row of a result list or spinner: id, title, photo file name and subtext.
 */
public class searchResult {

    private String id = null;
    private String title = null;
    private String photo = null;
    private String text = null;

    public void setId(String dataId) {
        id = dataId;
    }
    public String getId() {
        return id;
    }

    public void setTitle(String dataTitle) {
        title = dataTitle;
    }
    public String getTitle() {
        return title;
    }

    public void setPhoto(String dataPhoto) {
        photo = dataPhoto;
    }
    public String getPhoto() {
        return photo;
    }

    public void setText(String dataText) {
        text = dataText;
    }
    public String getText() {
        return text;
    }
}
