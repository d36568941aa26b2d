/*
 * Bundles one row's image view and two text views as public fields.
 */
package ai.mobile.recipes.holders;

import android.widget.ImageView;
import android.widget.TextView;

public class AlphabetViewHolder {

    public ImageView hImage;
    public TextView hTitle;
    public TextView hText;
}
