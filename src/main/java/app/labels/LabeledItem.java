/*
 * Pairs a display label with a Titled target and builds its display text from both.
 */
package app.labels;

import androidx.annotation.NonNull;

public abstract class LabeledItem {

    @NonNull
    public String label;
    
    @NonNull
    public Titled target;

    @NonNull
    public String getTargetTitle() {
        return getTarget().getTitle();
    }

    @NonNull
    public Titled getTarget() {
        return target;
    }

    @Override
    @NonNull
    public String toString() {
        String s = getTargetTitle();
        // Label "Home" with title "Main" gives "Home (Main)"; an empty title gives "Home" alone.
        return s.length() > 0 ? label + " (" + s + ")" : label;
    }

}
