/*
 * Checks FloatingView's drag handling by passing hand-built MotionEvents to onTouchEvent and
 * reading the window position in its layoutParams.
 */
package zenberia.floatwindow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;

import com.talrobex.gallara.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The floating badge follows the finger. */
@RunWith(RobolectricTestRunner.class)
public class FloatingViewTest extends TestSupport {

    @Test
    public void aDragStraightSidewaysThenStraightDownMovesTheBadge() {
        FloatingView badge = new FloatingView(Robolectric.buildActivity(Activity.class).setup().get());
        badge.show();
        int x = badge.layoutParams.x;
        int y = badge.layoutParams.y;
        // The down event at (100, 200) starts the drag; each move is compared with where the badge
        // started.
        badge.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        badge.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 160, 200, 0));
        assertEquals(x + 60, badge.layoutParams.x);
        // Moving to (100, 250) cancels the earlier 60 in x and adds 50 to y.
        badge.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 250, 0));
        assertEquals(x, badge.layoutParams.x);
        assertEquals(y + 50, badge.layoutParams.y);
    }
}
