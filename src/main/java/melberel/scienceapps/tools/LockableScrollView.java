package melberel.scienceapps.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView, dessen Scrollen per Touch abgeschaltet werden kann (z.B. solange ein Block
 * auf der Zeichnungsebene verschoben wird). scrollTo aus dem Code wirkt immer.
 */
public class LockableScrollView extends ScrollView {

	private boolean _scrolling_enabled = true;

	public LockableScrollView(Context context) {
		super(context);
	}

	public LockableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollingEnabled(boolean enabled) {
		_scrolling_enabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// gesperrt: Touch nicht verbrauchen, damit nichts gescrollt wird
		if (!_scrolling_enabled) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// gesperrt: Touch an die Kinder (Bloecke) weitergeben
		if (!_scrolling_enabled) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
