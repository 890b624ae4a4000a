/*
 * Builds one list row per sensor, showing its id, image, name, data type and where its values are
 * stored (database, table, column, server), and shades every second row gray. Each getView call
 * inflates a fresh row, fills a SensorHalter with the row's views and the sensor, then hands it to
 * setupItem to fill in the text. The sensor records its row index, and its own listener is
 * attached to the row's checkbox. setupItem also remembers the holder it last filled, which is the
 * row setChecked acts on.
 */
package melberel.scienceapps.monitoring;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import melberel.scienceapps.connection.Sensor;
import melberel.scienceapps.fftandpcaanalysis.R;

import java.util.ArrayList;
import java.util.List;

public class SensorDefinierenAdapter extends ArrayAdapter<Sensor> {

        private List<Sensor> _items;
        private int _layoutResourceId;
        private Context _context;
        /**
         * Holds the holder of the most recently built row and is overwritten on every getView
         * call, so it follows the row the list drew last, not a row the caller picks.
         */
        private SensorHalter _sh;

        public SensorDefinierenAdapter(Context context, int layoutResourceId, ArrayList<Sensor> items) {
            super(context, layoutResourceId, items);

            _items = items;
            _layoutResourceId= layoutResourceId;
            _items=items;
            _context = context;
        }

        //diese Funktion initialisiert das Objekt und gibt es zurueck
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = null;
            LayoutInflater inflater = ((Activity)_context).getLayoutInflater();
            // convertView is ignored, so every call inflates a new row and each holder belongs to
            // exactly one fresh view.
            row= inflater.inflate(_layoutResourceId, parent, false);

            SensorHalter halter = new SensorHalter();

            halter.Eintrag = _items.get(position);
            // The sensor is told its current row index, so it keeps the position it was last drawn
            // at.
            halter.Eintrag.setPositionInList(position);

            halter.SelectBox =((CheckBox) row.findViewById(R.id.checkBoxSensorDefinedElementPhpLinkSelect));
            halter.SelectBox.setFocusable(false);
            // The user cannot toggle the box directly and the row keeps focus, so the check state
            // changes only through setChecked.
            halter.SelectBox.setEnabled(false);


            // The tag lets code holding only the checkbox reach its sensor.
            halter.SelectBox.setTag(halter.Eintrag);

            halter.SensorID = ((TextView) row.findViewById(R.id.textViewSensorDefinedElementPhpLinkListviewId));
            halter.SensorGraphics = ((ImageView) row.findViewById(R.id.imageViewSensorDefinedElementPhpLinkListviewGraphics));
            halter.SensorName = ((TextView) row.findViewById(R.id.textViewSensorDefinedElementPhpLinkListviewName));
            halter.SensorType = ((TextView) row.findViewById(R.id.textViewSensorDefinedElementPhpLinkListviewDatatype));

            halter.Database =((TextView)row.findViewById(R.id.textViewSensorDefinedElementPhpLinkDatabase));
            halter.Datatable=((TextView)row.findViewById(R.id.textViewSensorDefinedElementPhpLinkDatatable));
            halter.Column=((TextView)row.findViewById(R.id.textViewSensorDefinedElementPhpLinkColumn));
            halter.Url=((TextView)row.findViewById(R.id.textViewSensorDefinedElementPhpLinkURL));

            //setzen einer grauen Zeile
            if (position%2==1){
                int col = _context.getResources().getColor(R.color.DarkGray);
                row.setBackgroundColor(col);
            }


            row.setActivated(true);
            row.setEnabled(true);
            row.setFocusable(false);
            row.setSoundEffectsEnabled(true);
            row.setFocusable(false);

            row.setTag(halter);
            setupItem(halter);

            return (row);


        }

        private void setupItem(SensorHalter halter) {

            halter.SensorID.setText(Integer.toString(halter.Eintrag.getId()));
            halter.SensorGraphics.setImageDrawable(halter.Eintrag.getGraphics());
            halter.SensorName.setText(halter.Eintrag.getName());
            halter.SensorType.setText(halter.Eintrag.getDataType());
            // The listener comes from the sensor, so check changes made through setChecked reach
            // it.
            halter.SelectBox.setOnCheckedChangeListener(halter.Eintrag.getOnCheckedChangeListener());
            halter.Database.setText("Dbase: "+halter.Eintrag.getDatabaseName());
            halter.Datatable.setText("Dtable: "+halter.Eintrag.getDatatableName());
            halter.Column.setText("Column: "+halter.Eintrag.getColumnName());
            halter.Url.setText("URL: "+halter.Eintrag.getServerName());
            _sh=halter;
        }

        /**
         * Setzt oder entfernt den Haken in der Auswahlbox der zuletzt
         * aufbereiteten Zeile.
         */
        public void setChecked(boolean checked){
            // getView must have run at least once before this call, otherwise _sh is still null.
            _sh.SelectBox.setChecked(checked);
        }

        /**
         * One holder per row, stored as the row's tag, bundling the sensor with the views that
         * display it.
         */
        public static class SensorHalter {
            Sensor Eintrag;
            TextView SensorID;
            ImageView SensorGraphics;
            TextView SensorName;
            TextView SensorType;
            CheckBox SelectBox;

            //Informationen aus der Definition des Sensors
            TextView Database;
            TextView Datatable;
            TextView Column;
            TextView Url;
        }
    }
