/*
 * Shows Block entries in a list or drop-down. getView and getDropDownView both go through
 * initView, which inflates a new row and fills a BlocksHalter with the block and its image and
 * name views. initView writes the row position back into the block with setID and lets setupItem
 * draw the block's drawable and name. Block_TouchListener supplies a separate listener that
 * changes the background and tint of a touched image view. The context must be an Activity for the
 * inflater cast.
 */
package melberel.scienceapps.monitoring;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import melberel.scienceapps.fftandpcaanalysis.R;

import java.util.ArrayList;
import java.util.List;

public class BlockAdapter extends ArrayAdapter<Block> 
{
	private Context _mycontext;
	private List<Block> _blocks;
	private int _layout;
	// ###############################################################################################
	public BlockAdapter(Context context, int Layout, ArrayList<Block> Bloecke ) 
	{
		super(context, Layout, Bloecke);
		_mycontext = context;
		_layout = Layout;
		_blocks = Bloecke;
	}
	// ###############################################################################################
	@Override
	public int getCount()
	{
		// The row count follows the list passed to the constructor; an empty list shows no rows.
		return _blocks.size();
	} // getCount
	// ###############################################################################################
	@Override
	public Block getItem(int arg0) 
	{
		return null;
	}
	// ###############################################################################################
	@Override
	public long getItemId(int arg0) 
	{
		return 0;
	}
	// ###############################################################################################
	/**
	 * <br>It part of the <i>ArrayAdapter</i>-Interface.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) 
	{
		// Drop-down rows use the same layout and the same binding as the closed view.
		return initView(position, convertView, parent); 
	} 
	// ###############################################################################################
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		return initView(position, convertView, parent); 
	} // getView
	// ###############################################################################################

	@Override
	public String toString()
	{
		return "the Name";
	} // toString

	// ###############################################################################################
	/**
	 * 	<br> Each result-row gets its appropriate information.
	 *  <br> part of the OnGetView-Method.
	 */
	private View initView(int position, View convertView, ViewGroup parent) 
	{
  		// Casting to Activity throws ClassCastException if the context is not an Activity.
  		LayoutInflater inflater = ((Activity) _mycontext).getLayoutInflater();
		View row = inflater.inflate(_layout, parent, false);
		BlocksHalter holder = new BlocksHalter();
		
		// new data subobject.... NOT the parent item!!!
		holder.Eintrag = _blocks.get(position);

		// now bind subparts of the view to the appropriate object
		holder.Picture = (ImageView) row.findViewById(R.id.imageViewAlarmKreierenListviewDrawable);
		holder.Name = (TextView) row.findViewById(R.id.textViewAlarmKreierenListviewName);
		// Tagging the image with its block lets a touch or click handler on the image find the
		// block.
		holder.Picture.setTag( holder.Eintrag);

		// die id der konstante in der klasse abspeichern
		_blocks.get(position).setID(position);
		
		// complete the listviewlist
		row.setTag(holder);
		
		// Just before this, the block's ID was set to its current row position, so the ID follows
		// list order: the third block gets 2.
		setupItem(holder);
	    
		return row;
	} // initView 

	// ###############################################################################################
	/**
	 * never forget to render each element of the row....
	 */
	private void setupItem(BlocksHalter holder) 
	{
		// THE picture
		holder.Picture.setImageDrawable(holder.Eintrag.getDrawable());
		holder.my_drawable = holder.Eintrag.getDrawable();

		// THE Name
		holder.Name.setTextSize(20);
		// The name is stored in Title and shown in the Name view.
		holder.Title = holder.Eintrag.getName();
		// setTextSize(20) above uses scaled pixels, the TextView default unit.
		holder.Name.setText(holder.Title);
		
	} // setupItem
	
	// ###############################################################################################
	public View.OnTouchListener Block_TouchListener ()
	{
		// Each call makes a new listener, which keeps no state of its own.
		View.OnTouchListener rueck = new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Perform action on touch events
				switch (	event.getAction()			) 
				{
				case MotionEvent.ACTION_DOWN: 
				{
					// On press the background turns dark grey and the image is tinted
					// yellow-green. The cast needs v to be an ImageView, otherwise it throws
					// ClassCastException.
					v.setBackgroundColor(Color.DKGRAY);
					((ImageView) v).setColorFilter(v.getResources().getColor(R.color.YellowGreen));
					break;
				}
				// Cancel is handled like release, so an aborted gesture also resets the look to a
				// transparent background and a white tint.
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP: 
				{
					v.setBackgroundColor(Color.TRANSPARENT);
					((ImageView) v).setColorFilter(v.getResources().getColor(R.color.white));
					break;
				}
				case MotionEvent.ACTION_MOVE: 
				{
					// While the finger moves the background turns light grey and the tint returns
					// to white.
					v.setBackgroundColor(Color.LTGRAY);
					((ImageView) v).setColorFilter(v.getResources().getColor(R.color.white));
					break;
				}
				}
				// Returning false does not consume the event, so the view's own touch handling,
				// such as click listeners, still runs.
				return false; 
			} // onTouch
		}; // new Listener
		
		return rueck;
	}

	// ###############################################################################################
	// holder for the views of one row
	public class BlocksHalter 
	{
		/**
		 * The block this row shows; the other fields are its views, its drawable and its name
		 * text.
		 */
		public Block 	Eintrag;
		public TextView Name;
		public ImageView Picture;
		public Drawable 	my_drawable;
		public String Title;
	}
	
	
	// ###############################################################################################
}
