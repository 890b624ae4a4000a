/*
 * Builds one list row per datatable column, showing its name and type, with a delete button.
 * getView inflates a new row on every call, rewrites the entry's id to its position, and passes
 * the views to setupItem. setupItem fills in the texts and attaches the entry's own click listener
 * to the button, so a click marks the entry as deletable rather than removing it.
 */
package melberel.scienceapps.connection;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import melberel.scienceapps.fftandpcaanalysis.R;

import java.util.ArrayList;
import java.util.List;

public class DatatableColumnEintragAdapter extends ArrayAdapter<DatatableColumnEintrag> {
	   private List<DatatableColumnEintrag> _items;
	   private int _layoutResourceId;
	   private Context _context;
	   
	   public DatatableColumnEintragAdapter(Context context, int layoutResourceId, ArrayList<DatatableColumnEintrag> items) {
	      super(context, layoutResourceId, items);
	      this._items = items;
	      this._layoutResourceId = layoutResourceId;
	      this._context = context;
	   }
	   
	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {
		   // The context must be an Activity for this cast to succeed.
		   final LayoutInflater inflater = ((Activity) this._context).getLayoutInflater();	      
		   // convertView is ignored, so no row is reused.
		   View row = inflater.inflate(_layoutResourceId, parent, false);
	      final ColumnEintragHalter holder = new ColumnEintragHalter();
	      holder.Eintrag = this._items.get(position);	      
	      holder.LoeschTaste = (ImageButton)row.findViewById(R.id.imageButtonDeleteLinear);
	      holder.LoeschTaste.setTag(holder.Eintrag);
	      // The id is set to the position at draw time, so it matches the entry's index in _items
	      // only for rows that have been drawn.
	      _items.get(position).setId(position);
	      holder.ColumnName = (TextView)row.findViewById(R.id.textViewColumnEintragLinear);
	      holder.ColumnType = (TextView)row.findViewById(R.id.textViewColumnTypeLinear);
	      row.setTag(holder);	    	      
	      setupItem(holder);
	      return row;
	   }
	 
	   private void setupItem(ColumnEintragHalter halter) {	      
	      halter.ColumnName.setText(halter.Eintrag.getName());
	      halter.ColumnType.setText(halter.Eintrag.getType());
	      // The tag set on the button above, together with this listener, means a click reaches
	      // the same entry the row shows.
	      halter.LoeschTaste.setOnClickListener(halter.Eintrag.getOnClicListener());   
	   }
	   
	   public static class ColumnEintragHalter {
	      ImageButton LoeschTaste;
	      TextView ColumnName;
	      TextView ColumnType;
	      DatatableColumnEintrag Eintrag;
	   }

}
