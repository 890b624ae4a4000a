/*
 * A horizontally scrolling AdapterView whose children are only the adapter views that currently
 * intersect its width. Gestures either change the target scroll position `_next_x` directly or
 * start a fling on the Scroller, and then request a layout. Each `onLayout` pass clamps the target
 * and takes the difference from `_current_x` as the shift `dx`. It then drops children that would
 * leave the view, adds adapter views on both sides to cover the gap, and lays them out side by
 * side. While a fling runs, a posted runnable keeps requesting layouts, and adapter notifications
 * reset the list to its start.
 */
package melberel.scienceapps.tools;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Waagerecht scrollende Liste (AdapterView) fuer die Block-Palette.
 * Die Kinder sind genau die Views, die der Adapter liefert (getChildAt(i).getTag() ist also
 * der Halter des Adapters). Nur die sichtbaren Eintraege sind Kinder.
 * Wischen scrollt, Tippen loest den OnItemClickListener aus, langes Druecken den
 * OnItemLongClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter _adapter;

	// Position links vom ersten Kind und rechts vom letzten Kind
	private int _left_index = -1;
	/**
	 * Together the two indices bracket the children. For example, with `_left_index` -1 and
	 * `_right_index` 3, the children are positions 0, 1 and 2, so child i is position
	 * `_left_index` + 1 + i.
	 */
	private int _right_index = 0;
	// linker Rand des ersten Kindes relativ zur View (<= 0)
	private int _display_offset = 0;

	// aktuelle und gewuenschte Scroll-Position in Pixeln
	private int _current_x = 0;
	private int _next_x = 0;
	// groesste Scroll-Position; bekannt, sobald der letzte Eintrag einmal angelegt wurde
	private int _max_x = Integer.MAX_VALUE;

	/**
	 * Set by the observer and consumed by the next `onLayout`, which then rebuilds the children
	 * from position 0.
	 */
	private boolean _data_changed = false;

	private Scroller _scroller;
	private GestureDetector _gesten;

	/**
	 * `onChanged` defers the reset to the next layout pass through `_data_changed`, while
	 * `onInvalidated` resets immediately.
	 */
	private DataSetObserver _beobachter = new DataSetObserver() {
		@Override
		public void onChanged() {
			_data_changed = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			ResetList();
			invalidate();
			requestLayout();
		}
	};

	/**
	 * Posted after every layout in which the Scroller is unfinished, so each animation step of a
	 * fling gets its own layout pass.
	 */
	private Runnable _weiter_layouten = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		Initialisieren();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Initialisieren();
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Initialisieren();
	}

	private void Initialisieren() {
		_scroller = new Scroller(getContext());
		_gesten = new GestureDetector(getContext(), _gesten_listener);
		ResetList();
	}

	/**
	 * Besides returning to position 0, this forgets `_max_x` until the last item has been laid out
	 * again.
	 */
	private void ResetList() {
		_left_index = -1;
		_right_index = 0;
		_display_offset = 0;
		_current_x = 0;
		_next_x = 0;
		_max_x = Integer.MAX_VALUE;
		removeAllViewsInLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return _adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The previous adapter is unregistered so its later changes no longer relayout this view.
		if (_adapter != null) {
			_adapter.unregisterDataSetObserver(_beobachter);
		}
		_adapter = adapter;
		if (_adapter != null) {
			_adapter.registerDataSetObserver(_beobachter);
		}
		_data_changed = false;
		_scroller.forceFinished(true);
		ResetList();
		invalidate();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// keine Auswahl-Markierung
		return null;
	}

	@Override
	public void setSelection(int position) {
		// keine Auswahl-Markierung
	}

	/*###### Messen und Anordnen ####### */

	private void MeasureItem(View child, int hoehe_verfuegbar) {
		// Width is the fixed layout width or the child's natural width. Height is fixed if given;
		// unspecified when `hoehe_verfuegbar` is negative, as `onMeasure` passes; exactly the
		// available height for `MATCH_PARENT`; otherwise at most the available height.
		ViewGroup.LayoutParams params = child.getLayoutParams();
		int breite_spec, hoehe_spec;
		if (params != null && params.width >= 0) {
			breite_spec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
		} else {
			breite_spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		if (params != null && params.height >= 0) {
			hoehe_spec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else if (hoehe_verfuegbar < 0) {
			hoehe_spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else if (params != null && params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			hoehe_spec = MeasureSpec.makeMeasureSpec(hoehe_verfuegbar, MeasureSpec.EXACTLY);
		} else {
			hoehe_spec = MeasureSpec.makeMeasureSpec(hoehe_verfuegbar, MeasureSpec.AT_MOST);
		}
		child.measure(breite_spec, hoehe_spec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int hoehe_modus = MeasureSpec.getMode(heightMeasureSpec);
		// ohne feste Hoehe so hoch wie ein Eintrag
		if (hoehe_modus != MeasureSpec.EXACTLY && _adapter != null && _adapter.getCount() > 0) {
			// Takes the first child, or a fresh view for position 0, as the sample item. For a 40
			// px item with 4 px top and bottom padding the height is 48, capped by the spec size
			// under `AT_MOST`.
			View muster = (getChildCount() > 0) ? getChildAt(0) : _adapter.getView(0, null, this);
			MeasureItem(muster, -1);
			int hoehe = muster.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (hoehe_modus == MeasureSpec.AT_MOST) {
				hoehe = Math.min(hoehe, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), hoehe);
		}
	}

	private void AddAndMeasureChild(View child, int view_pos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		// Children without params get full height and their natural width.
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// `addViewInLayout` adds the child without requesting another layout. Index -1 appends on
		// the right, and 0 prepends on the left.
		addViewInLayout(child, view_pos, params, true);
		MeasureItem(child, getHeight() - getPaddingTop() - getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (_adapter == null) {
			return;
		}

		if (_data_changed) {
			_data_changed = false;
			ResetList();
		}

		// During a fling the Scroller supplies the target position.
		if (_scroller.computeScrollOffset()) {
			_next_x = _scroller.getCurrX();
		}
		if (_next_x <= 0) {
			_next_x = 0;
			_scroller.forceFinished(true);
		}
		if (_next_x >= _max_x) {
			_next_x = _max_x;
			_scroller.forceFinished(true);
		}

		// A positive scroll moves the children left. For example, with current 100 and next 130,
		// `dx` is -30.
		int dx = _current_x - _next_x;

		// Kinder von aussen entfernt (removeAllViewsInLayout): ab der alten Stelle neu fuellen
		if (getChildCount() == 0) {
			// With no children, filling restarts at position `_left_index` + 1, placed at
			// `_display_offset`.
			_right_index = _left_index + 1;
		}

		// Removal runs first, so the fill edges are taken from the remaining children.
		RemoveNonVisibleItems(dx);
		FillList(dx);
		PositionItems(dx);

		_current_x = _next_x;

		if (!_scroller.isFinished()) {
			post(_weiter_layouten);
		}
	}

	private void FillList(int dx) {
		int rand;
		View kind = getChildAt(getChildCount() - 1);
		rand = (kind != null) ? kind.getRight() : _display_offset;
		FillListRight(rand, dx);

		kind = getChildAt(0);
		rand = (kind != null) ? kind.getLeft() : _display_offset;
		FillListLeft(rand, dx);
	}

	private void FillListRight(int rand, int dx) {
		int anzahl = _adapter.getCount();
		// The edge is tested after the pending shift. With width 300, `dx` -30 and the edge at
		// 320, the shifted edge is 290, so one more item is added.
		while (rand + dx < getWidth() && _right_index < anzahl) {
			View kind = _adapter.getView(_right_index, null, this);
			AddAndMeasureChild(kind, -1);
			rand += kind.getMeasuredWidth();

			if (_right_index == anzahl - 1) {
				// `_current_x` + `rand` is the full content width when the last item ends at
				// `rand`. For example, current 0, `rand` 450 and width 300 give a limit of 150,
				// and content narrower than the view gives 0.
				_max_x = _current_x + rand - getWidth();
				if (_max_x < 0) {
					_max_x = 0;
				}
			}
			_right_index++;
		}
	}

	private void FillListLeft(int rand, int dx) {
		// Each prepended item also moves `_display_offset` left by its width, so `PositionItems`
		// starts at the new first child.
		while (rand + dx > 0 && _left_index >= 0) {
			View kind = _adapter.getView(_left_index, null, this);
			AddAndMeasureChild(kind, 0);
			rand -= kind.getMeasuredWidth();
			_left_index--;
			_display_offset -= kind.getMeasuredWidth();
		}
	}

	private void RemoveNonVisibleItems(int dx) {
		View kind = getChildAt(0);
		// A child whose shifted right edge is at or left of 0 is dropped, and its width moves
		// `_display_offset` right to the next child.
		while (kind != null && kind.getRight() + dx <= 0) {
			_display_offset += kind.getMeasuredWidth();
			removeViewInLayout(kind);
			_left_index++;
			kind = getChildAt(0);
		}

		kind = getChildAt(getChildCount() - 1);
		while (kind != null && kind.getLeft() + dx >= getWidth()) {
			removeViewInLayout(kind);
			_right_index--;
			kind = getChildAt(getChildCount() - 1);
		}
	}

	private void PositionItems(int dx) {
		if (getChildCount() > 0) {
			// The shift is applied once to the left edge, and the children are then placed edge to
			// edge at the top padding.
			_display_offset += dx;
			int links = _display_offset;
			int oben = getPaddingTop();
			for (int i = 0; i < getChildCount(); i++) {
				View kind = getChildAt(i);
				int breite = kind.getMeasuredWidth();
				kind.layout(links, oben, links + breite, oben + kind.getMeasuredHeight());
				links += breite;
			}
		}
	}

	/*###### Beruehrung ####### */

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Both the children and the gesture detector see every event, and the event counts as
		// handled if either takes it.
		boolean behandelt = super.dispatchTouchEvent(ev);
		behandelt |= _gesten.onTouchEvent(ev);
		return behandelt;
	}

	/**
	 * Returns the index of the child under the touch point, or -1 when the point falls between or
	 * outside the children.
	 */
	private int ChildIndexAt(MotionEvent e) {
		Rect r = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).getHitRect(r);
			if (r.contains((int) e.getX(), (int) e.getY())) {
				return i;
			}
		}
		return -1;
	}

	private GestureDetector.SimpleOnGestureListener _gesten_listener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true keeps the detector receiving the rest of the gesture, and touching
			// stops a running fling.
			_scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because a leftward finger movement must increase the scroll
			// position, and the fling is bounded to 0 through `_max_x`.
			_scroller.fling(_next_x, 0, (int) -velocityX, 0, 0, _max_x, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// umgebende ScrollViews sollen das Wischen nicht uebernehmen
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// `distanceX` is positive when the finger moves left, which advances toward later
			// items.
			_next_x += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int i = ChildIndexAt(e);
			if (i >= 0) {
				// With `_left_index` 4, tapping child 0 reports position 5.
				int position = _left_index + 1 + i;
				performItemClick(getChildAt(i), position, _adapter.getItemId(position));
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int i = ChildIndexAt(e);
			OnItemLongClickListener lang = getOnItemLongClickListener();
			// A long press does nothing unless a listener is set and an item lies under the point.
			if (i >= 0 && lang != null) {
				int position = _left_index + 1 + i;
				lang.onItemLongClick(HorizontalListView.this, getChildAt(i), position, _adapter.getItemId(position));
			}
		}
	};
}
