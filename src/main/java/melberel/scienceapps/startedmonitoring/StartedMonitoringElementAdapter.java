/*
 * Renders StartedMonitoringElement entries as list rows with name, sensor, alarm and signal text
 * and a countdown to expiration. getView inflates a new row per call, builds a holder with the
 * element and its TextViews, and setupItem fills them after refreshing the element's time.
 * ShowLeftTime turns the seconds left into a label. The last parent and holder stay in public
 * fields, and every registered observer is also kept in a second DataSetObservable. The context
 * has to be an Activity for the inflater cast.
 */
package melberel.scienceapps.startedmonitoring;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import melberel.scienceapps.fftandpcaanalysis.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TimerTask;

public class StartedMonitoringElementAdapter extends ArrayAdapter<StartedMonitoringElement> implements Observer{
	private int _layoutResourceId;
	private Context _context;
	/**
	 * Holds the same list object passed to super; getView looks elements up in it by position.
	 */
	public List<StartedMonitoringElement> _items;
	public StartedMonitoringElementAdapter(Context context, int layoutResourceId, ArrayList<StartedMonitoringElement> items) {
        super(context, layoutResourceId, items);
        this._layoutResourceId = layoutResourceId;
        this._items = items;
        this._context = context;
    }
	
	/**
	 * Mirrors the superclass's observers: register and unregister below touch both sets.
	 */
	private final DataSetObservable mDataSetObservable = new DataSetObservable();
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		mDataSetObservable.registerObserver(observer);
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		mDataSetObservable.unregisterObserver(observer);
	}
	//need for obtain all views
	public ViewGroup listview;
	
	
	public StartedMonitoringElementHalter _meh;
	@SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		// Replaced on every getView call with the current parent.
		listview = parent;
		
		View row = null;
        StartedMonitoringElementHalter holder;       
        
        // A new row is inflated each time and convertView is ignored. A non-Activity context
        // throws ClassCastException here.
        LayoutInflater inflater = ((Activity)_context).getLayoutInflater();
        row = inflater.inflate(_layoutResourceId, parent, false);
        holder = new StartedMonitoringElementHalter();
        // position has to be a valid index into _items.
        holder.Eintrag = _items.get(position);
        holder.System_name_v = (TextView)row.findViewById(R.id.textViewMonitoringStartedItemListViewItemFilename);
        holder.Sensor_cont_v = (TextView)row.findViewById(R.id.textViewMonitoringStartedItemListViewItemSensor);
        holder.Alarm_cont_v = (TextView)row.findViewById(R.id.textViewMonitoringStartedItemListViewItemAlarmReq);
        holder.Signal_cont_v = (TextView)row.findViewById(R.id.textViewMonitoringStartedItemListViewItemSignal);
        holder.Expiration_time_left = (TextView)row.findViewById(R.id.textViewMonitoringStartedItemListViewItemExpirationTimeLeft);
        
         
        holder.Eintrag.setUnixTime(); // of course we want to know the current time 
        
         		
         		
         		// Rows at odd positions turn dark gray, giving alternating stripes. Fresh rows
         		// start from the layout background, so even rows need nothing.
         		if (position%2 == 1)  {   	 	
         		    row.setBackgroundColor(_context.getResources().getColor(R.color.DarkGray));	        	
         		}
         		
         		row.setActivated(false);
         		row.setEnabled(false);
         		row.setFocusable(false);
         		
         		row.setSoundEffectsEnabled(true);
         		
         		row.setFocusable(false);
         	        
        // Tagging the row with its holder lets outside code recover the bound element from the
        // view.
        row.setTag(holder);        
 
        setupItem(holder);
        return row;

    }
	
	/**
	 * Converts seconds left into text. 30 gives "30 sec". 605 gives 10 minutes and 5 seconds,
	 * formatted as "10:05 min". 7199 truncates to "1 hr". 172800 gives "2.0 days", since the day
	 * count is computed with long division. Anything at or below 0 is "Over".
	 */
	private String ShowLeftTime(long run_time){
		
		String antw;
		if(run_time>0 && run_time<60){
			antw = Integer.toString((int) run_time) + " sec";
		}else if (run_time>=60 && run_time<3600){
			final String sek;
			if(run_time%60<10){
				sek = "0" + Integer.toString((int)(run_time%60));
			}else{
				sek = Integer.toString((int)(run_time%60));
			}
			final String min;
			if((run_time/60)<10){
				min = "0" + Integer.toString((int) (run_time/60));
			}else{
				min = Integer.toString((int) (run_time/60));
			}
			antw = min +":" +sek +" min";
		} else if (run_time>=3600 && run_time<86400){		
			antw = Integer.toString((int) run_time/3600) +" hr";
		} else if (run_time>=86400){	
			antw = Double.toString(run_time/86400) +" days";
		} else if (run_time<=0){
			antw = "Over";
		} else {
			antw = "Unknown";
		}
		
		return antw;
		
	}
	
	
	/**
	 * Sets the four texts, then refreshes the time so the countdown is computed against the moment
	 * of binding. For example, 2700-60 = 2640 s gives "44:00 min".
	 */
	private void setupItem(StartedMonitoringElementHalter holder) {
		
		holder.System_name_v.setText(holder.Eintrag.getName()); 
        holder.Sensor_cont_v.setText(holder.Eintrag.getSensorData());  
        holder.Alarm_cont_v.setText(holder.Eintrag.getAlarmData());  
        holder.Signal_cont_v.setText(holder.Eintrag.getSignalData());   
        holder.Eintrag.setUnixTime();
        holder.Expiration_time_left.setText(ShowLeftTime(holder.Eintrag.getExpiration()-holder.Eintrag.getUnixTime()));   
        
        // Holds only the holder from the most recent bind.
        _meh = holder;
       
	}
	
	
	  public StartedMonitoringElementHalter getAllViews() {
		     return _meh;	     
		  }		
	
	@Override
	public void update(Observable observable, Object data) {
		
	}
	
	
	/**
	 * Groups one row's element with the TextViews showing its fields.
	 */
	public class StartedMonitoringElementHalter {
        StartedMonitoringElement Eintrag;
        TextView System_name_v;
        TextView Sensor_cont_v;
        TextView Alarm_cont_v;
        TextView Signal_cont_v;
        TextView Expiration_time_left;
    }
	
	public class UpdatingTimerTask extends TimerTask{
		

		@Override
		public void run() {
		}
		
	}
	
}
