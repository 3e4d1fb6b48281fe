/*
 * Supplies a non-null title that LabeledItem appends to its label text.
 */
package app.labels;

import androidx.annotation.NonNull;

public interface Titled {

    @NonNull
    String getTitle();

}
