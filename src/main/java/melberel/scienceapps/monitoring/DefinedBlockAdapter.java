/*
 * Feeds a list of DefinedBlock objects to an Android list or drop-down, building each row from the
 * given layout with the block's icon and name. getView and getDropDownView both go through
 * initView, which inflates a fresh row, fills a holder and tags the row and icon with the holder
 * and the block. Block_TouchListener supplies a press highlight for the icon views.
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

public class DefinedBlockAdapter extends ArrayAdapter<DefinedBlock>
{
	private Context _mycontext;
	private List<DefinedBlock> _blocks;
	private int _layout;
	
	public DefinedBlockAdapter(Context context, int Layout, ArrayList<DefinedBlock> blocks)
	{
		super(context, Layout, blocks);
		
		this._mycontext=context;
		this._layout=Layout;
		// This is the same list the superclass receives, so rows read the caller's list directly
		// and getCount follows its size.
		this._blocks=blocks;
	}
	
	@Override 
	public int getCount() 
	{ 
		return _blocks.size();
	}
	 
    @Override 
    public DefinedBlock getItem(int position)
    {
    	return null;
    }
    
    @Override 
    public long getItemId(int position)
    {
        return 0;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) 
    {       
    	return this.initView(position, convertView, parent);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
	    return this.initView(position, convertView, parent);
    }
        
    @Override
    public String toString()
    {
           return "the Name";
    }
	
	private View initView(final int position, View convertView, ViewGroup parent)
	{
		// The Context must be an Activity, since its LayoutInflater is obtained by a cast.
		// convertView is ignored and a new row is inflated on every call.
		final LayoutInflater inflater = ((Activity)_mycontext).getLayoutInflater();
		View row=inflater.inflate(_layout, parent, false);
		final DefinedBlocksHalter holder = new DefinedBlocksHalter();
		
		holder.Eintrag = _blocks.get(position);
		holder.Picture = (ImageView) row.findViewById(R.id.imageViewAlarmKreierenListviewDrawable);
		holder.Name = (TextView) row.findViewById(R.id.textViewAlarmKreierenListviewName);
		
		// Tagging the icon with its block lets a listener attached to that view find the block
		// from the view alone.
		holder.Picture.setTag(holder.Eintrag);
		
		_blocks.get(position).setID(holder.Eintrag.getID());
		
		row.setTag(holder);
		
		this.setupItem(holder);
		
		return row;
	}
	
	private void setupItem(final DefinedBlocksHalter halter)
	{	    
		Drawable u = halter.Eintrag.getDrawable();
	    // Full opacity and a white tint are applied again on each bind, so a row always starts
	    // without the press highlight.
	    u.setAlpha(255);
	    halter.Picture.setImageDrawable(u);
	    halter.Picture.setColorFilter(Color.WHITE);
	    halter.my_drawable = halter.Eintrag.getDrawable();
	    
	    // Text size 20 in scaled pixels, the default unit of setTextSize(float).
	    halter.Name.setTextSize(20);
	    
	    halter.Title = halter.Eintrag.getName();
	    halter.Name.setText(halter.Title);
	}
	
	public class DefinedBlocksHalter
	{
		public DefinedBlock Eintrag;
		public ImageView Picture;
		public Drawable my_drawable;
		public TextView Name;
		public String Title;
	}
	
	public View.OnTouchListener Block_TouchListener()
	{
		// Attach this listener only to ImageViews, because every handled action casts the view.
		View.OnTouchListener rueck = new View.OnTouchListener() 
		{
	        @Override
	        public boolean onTouch(View v, MotionEvent event)
	        {
	            // A press shows a dark background and a YellowGreen tint. Release, cancel and any
	            // move restore a transparent background and white tint, so the highlight vanishes
	            // as soon as the finger moves.
	            switch (event.getAction()) 
	            {
		            case MotionEvent.ACTION_DOWN: {
		            v.setBackgroundColor(Color.DKGRAY); 
		            ((android.widget.ImageView)v).setColorFilter(_mycontext.getResources().getColor(R.color.YellowGreen)); 
		            break;
		            }
		            
		            case MotionEvent.ACTION_CANCEL:
		            case MotionEvent.ACTION_UP: {
		            v.setBackgroundColor(Color.TRANSPARENT);
		            ((android.widget.ImageView)v).setColorFilter(_mycontext.getResources().getColor(R.color.white));
		            break;
		            }
		            
		            case MotionEvent.ACTION_MOVE: {
		            v.setBackgroundColor(Color.TRANSPARENT);
		            ((android.widget.ImageView)v).setColorFilter(_mycontext.getResources().getColor(R.color.white));
		            break;
		            }
	            }
	            // Returning false leaves the event unconsumed, so the view's own touch and click
	            // handling still runs.
	            return false;
	        }
	    };
	    return rueck;
	}
}
