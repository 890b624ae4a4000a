package melberel.scienceapps.monitoring;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import melberel.scienceapps.fftandpcaanalysis.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Diese Klasse schaltet die einzelnen vorhandenen Blöcke
 * in der gridview zur Anzeige durch
 */


public class RealBlockAdapter extends ArrayAdapter<RealBlock> {

        private List<RealBlock> _rblocks;
        private Context _mycontext;
        private int _layout;

        public RealBlockAdapter(Context context, int Layout, ArrayList<RealBlock> r_blocks) {
            super(context, Layout, r_blocks);

            _mycontext = context;
            _layout= Layout;
            _rblocks = r_blocks;
        }

        //diese Funktion initialisiert das Objekt und gibt es zurueck
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return initView(position, convertView, parent);
        }

        /**
         * Diese Funktion instanziiert für jeden Eintrag, also jeden Block
         * eine Ansicht und verbindet die ständig den Zugriff auf verschiedenste
         * Eigenschaften des Blockes.
         * Zum Beispiel die Position
         */
        private View initView(int position, View convertView, ViewGroup parent) {
            View kasten = null;

            // The context given to the constructor must be an Activity, or this cast throws
            // ClassCastException.
            LayoutInflater inflater = ((Activity)_mycontext).getLayoutInflater();
            // Passing false takes layout parameters from the parent without attaching the view,
            // because the grid attaches it itself.
            kasten= inflater.inflate(_layout, parent, false);

            RealBlocksHalter halter = new RealBlocksHalter();
            // The position must be a valid index into the list given to the constructor.
            halter.Eintrag = _rblocks.get(position);

            //liste deren Eintaege von Blöcken halten
            halter.Picture = (ImageView) kasten.findViewById(R.id.imageViewAlarmKreierenEinfuegeBlock);
            // The block is also stored on the image, so code that holds only the ImageView can get
            // back to its block.
            halter.Picture.setTag(halter.Eintrag);
            kasten.setTag(halter);
            setupItem(halter);

            return (kasten);
        }

        /** Diese Funktion lädt den Block in einer Grid-View Ansicht nach. */
        private void setupItem(RealBlocksHalter halter) {
            halter.Picture.setImageBitmap(halter.Eintrag.zeich.bmpBlock);
        }

        public static class RealBlocksHalter {
            RealBlock Eintrag;
            ImageView Picture;
        }
    }
