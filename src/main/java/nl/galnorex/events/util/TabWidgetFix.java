/*
 * A TabWidget whose child lookup never returns null: an index outside 0 to getChildCount()-1
 * yields a detached empty View that belongs to no parent.
 */
package nl.galnorex.events.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabWidget;

public class TabWidgetFix extends TabWidget {

    /**
     * One placeholder per widget, created in every constructor and reused for every out-of-range
     * lookup.
     */
    private final View dummy;

    public TabWidgetFix(Context c) {
        super(c);
        dummy = new View(c);
    }

    public TabWidgetFix(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        dummy = new View(c);
    }
    
    public TabWidgetFix(Context c, AttributeSet attrs) {
    	super(c,attrs);
    	dummy = new View(c);
    }

    // Return a placeholder view instead of null for out-of-range indices
    @Override
    public View getChildAt(int i) {
        return i >= 0 && i < getChildCount() ? super.getChildAt(i)
                : dummy;
    }

}
