/*
 * Shows the blocks of one category at a time in a horizontal palette. onCreate builds the Bloecke
 * source, labels the eleven category radio buttons, attaches the group listener, then checks IO
 * and loads it. A category change maps the checked radio id to a Block.KIND, stores it and calls
 * LoadCategory. That builds a fresh list of blocks and hands it to UpdateListView, which makes a
 * new adapter and click listener and clears the name line. Tapping a block shows its name.
 */
package melberel.scienceapps.monitoring;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.tools.HorizontalListView;

import java.util.ArrayList;

/**
 * Alarm kreieren: zeigt die Block-Kategorien von Bloecke. Eine Kategorie wird ueber die
 * Radio-Buttons gewaehlt, ihre Bloecke stehen dann in der waagerechten Palette; ein
 * angetippter Block wird mit Namen angezeigt.
 */
public class AlarmKreieren extends Activity
{
	/**
	 * Its checked id selects what LoadCategory shows.
	 */
	private RadioGroup _kategorien;
	private HorizontalListView _block_behaelter;
	private TextView _angeklickt;

	/**
	 * Blocks of the current category in display order; replaced, not changed, on each load.
	 */
	private ArrayList<Block> _zeilen;
	private BlockAdapter _blocks_adapter;
	/**
	 * Builds each Block from an enum constant or a formula; created with this Activity as its
	 * context.
	 */
	private Bloecke _bloecke;

	/**
	 * The category shown now; the listener compares against it to skip reloading the same
	 * category.
	 */
	private Block.KIND _selected_category;

	// Formel des Custom-Blocks der Palette: gibt den Eingang x0 unveraendert aus
	public static final String CUSTOM_FORMEL = "x0";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_kreieren);

		// Must exist before LoadCategory runs at the end of onCreate.
		_bloecke = new Bloecke(this);

		// InitializeButtons must come first, since SetListeners uses the _kategorien it assigns.
		InitializeButtons();
		SetListeners();

		// Set before setChecked so that, if checking IO fires the listener, the equality guard
		// there skips a reload and the LoadCategory below runs once.
		_selected_category = Block.KIND.IO;
		((RadioButton) findViewById(R.id.radioButtonAlarmKreierenIoBlocks)).setChecked(true);
		LoadCategory();
	}

	public void InitializeButtons()
	{
		_kategorien = (RadioGroup) findViewById(R.id.radioGroupAlarmKreierenBlockCategories);
		_block_behaelter = (HorizontalListView) findViewById(R.id.listViewAlarmKrierenBlocksAnzeiger);
		_angeklickt = (TextView) findViewById(R.id.textViewAlarmKreierenTasteAngeklickt);
		// Zurueck verlaesst den Bildschirm, wie auf den anderen Seiten
		findViewById(R.id.imageButtonBack).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		((RadioButton) findViewById(R.id.radioButtonAlarmKreierenIoBlocks)).setText(Block.KIND.IO.toString());
		((RadioButton) findViewById(R.id.radioButtonAlarmKreierenLinearBlocks)).setText(getResources().getString(R.string.stringAlarmKreierenBlockLinear));
		((RadioButton) findViewById(R.id.radioButtonAlarmKreierenArrayBlocks)).setText(getResources().getString(R.string.stringAlarmKreierenBlockArray));
		((RadioButton) findViewById(R.id.radioButtonAlarmKreierenMatrixBlocks)).setText(getResources().getString(R.string.stringAlarmKreierenBlockMatrix));
		((RadioButton) findViewById(R.id.radioButtonAlarmKreierenVectorBlocks)).setText(getResources().getString(R.string.stringAlarmKreierenBlockVector));
		((RadioButton) findViewById(R.id.radioButtonAlarmKreierenLogicBlocks)).setText(getResources().getString(R.string.stringAlarmKreierenBlockLogicop));
		((RadioButton) findViewById(R.id.radioButtonAlarmKreierenTrigonBlocks)).setText(getResources().getString(R.string.stringAlarmKreierenBlockTrigon));
		((RadioButton) findViewById(R.id.radioButtonAlarmKreierenStatsBlocks)).setText(getResources().getString(R.string.stringAlarmKreierenBlockStats));
		((RadioButton) findViewById(R.id.radioButtonAlarmKreierenDiagrBlocks)).setText(getResources().getString(R.string.stringAlarmKreierenBlockDiagr));
		((RadioButton) findViewById(R.id.radioButtonAlarmKreierenOthersBlocks)).setText(getResources().getString(R.string.stringAlarmKreierenBlockOther));
		((RadioButton) findViewById(R.id.radioButtonAlarmKreierenCustomBlocks)).setText(getResources().getString(R.string.stringAlarmKreierenBlockCustom));
	}

	public void SetListeners()
	{
		// Fires whenever the checked button changes, including setChecked calls made in code.
		_kategorien.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				Block.KIND kategorie = getCategory(checkedId);
				// null covers ids that getCategory does not map, such as -1 when nothing is
				// checked; the palette then stays as it is.
				if (kategorie != null && kategorie != _selected_category)
				{
					_selected_category = kategorie;
					LoadCategory();
				}
			}
		});
	}

	private Block.KIND getCategory(int radio_id)
	{
		// Each radio button maps to one kind; a new category needs a branch here as well as a
		// label in InitializeButtons and a case in LoadCategory.
		if (radio_id == R.id.radioButtonAlarmKreierenIoBlocks) return Block.KIND.IO;
		else if (radio_id == R.id.radioButtonAlarmKreierenLinearBlocks) return Block.KIND.Linear;
		else if (radio_id == R.id.radioButtonAlarmKreierenArrayBlocks) return Block.KIND.Array;
		else if (radio_id == R.id.radioButtonAlarmKreierenMatrixBlocks) return Block.KIND.Matrix;
		else if (radio_id == R.id.radioButtonAlarmKreierenVectorBlocks) return Block.KIND.Vector;
		else if (radio_id == R.id.radioButtonAlarmKreierenLogicBlocks) return Block.KIND.LogicOperation;
		else if (radio_id == R.id.radioButtonAlarmKreierenTrigonBlocks) return Block.KIND.Trigonometry;
		else if (radio_id == R.id.radioButtonAlarmKreierenStatsBlocks) return Block.KIND.Statistics;
		else if (radio_id == R.id.radioButtonAlarmKreierenDiagrBlocks) return Block.KIND.Diagramm;
		else if (radio_id == R.id.radioButtonAlarmKreierenOthersBlocks) return Block.KIND.Others;
		else if (radio_id == R.id.radioButtonAlarmKreierenCustomBlocks) return Block.KIND.Custom;
		else return null;
	}

	/**
	 * Baut die Bloecke der gewaehlten Kategorie aus Bloecke und zeigt sie in der Palette.
	 */
	public void LoadCategory()
	{
		// A new list on each load, so the old adapter keeps its own rows until it is replaced.
		_zeilen = new ArrayList<Block>();

		// _selected_category is never null here, because onCreate sets IO and the listener stores
		// only non-null kinds; a null would make this switch throw NullPointerException.
		switch (_selected_category)
		{
			case IO:
				// One block per enum constant, in declaration order; the same pattern holds for
				// each category below.
				for (Bloecke.IO_BLOCK f : Bloecke.IO_BLOCK.values()) _zeilen.add(_bloecke.getBlock(f));
				break;
			case Linear:
				for (Bloecke.LINEAR_BLOCK f : Bloecke.LINEAR_BLOCK.values()) _zeilen.add(_bloecke.getBlock(f));
				break;
			case Array:
				for (Bloecke.ARRAY_BLOCK f : Bloecke.ARRAY_BLOCK.values()) _zeilen.add(_bloecke.getBlock(f));
				break;
			case Matrix:
				for (Bloecke.MATRIX_BLOCK f : Bloecke.MATRIX_BLOCK.values()) _zeilen.add(_bloecke.getBlock(f));
				break;
			case Vector:
				for (Bloecke.VECTOR_BLOCK f : Bloecke.VECTOR_BLOCK.values()) _zeilen.add(_bloecke.getBlock(f));
				break;
			case LogicOperation:
				for (Bloecke.LOGICOP_BLOCK f : Bloecke.LOGICOP_BLOCK.values()) _zeilen.add(_bloecke.getBlock(f));
				break;
			case Trigonometry:
				for (Bloecke.TRIGON_BLOCK f : Bloecke.TRIGON_BLOCK.values()) _zeilen.add(_bloecke.getBlock(f));
				break;
			case Statistics:
				for (Bloecke.STATS_BLOCK f : Bloecke.STATS_BLOCK.values()) _zeilen.add(_bloecke.getBlock(f));
				break;
			case Diagramm:
				for (Bloecke.DIAGR_BLOCK f : Bloecke.DIAGR_BLOCK.values()) _zeilen.add(_bloecke.getBlock(f));
				break;
			case Others:
				for (Bloecke.OTHERS f : Bloecke.OTHERS.values()) _zeilen.add(_bloecke.getBlock(f));
				break;
			case Custom:
				// Custom shows a single block built from the formula CUSTOM_FORMEL.
				_zeilen.add(_bloecke.getBlock(CUSTOM_FORMEL));
				break;
			// Leaves the list empty, which gives an empty palette.
			default: break;
		}

		// Runs for every category, including an empty one.
		UpdateListView();
	}

	private void UpdateListView()
	{
		// The last tapped name belongs to the previous category and is cleared.
		_angeklickt.setText("");

		// A fresh adapter on each load, drawing one palette element per block.
		_blocks_adapter = new BlockAdapter(this, R.layout.block_horizontal_listview_element, _zeilen);
		_block_behaelter.setAdapter(_blocks_adapter);
		// Replaces the previous click listener, so only one is active.
		_block_behaelter.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// BlockAdapter.getItem liefert null; der Block steckt im Halter der Zeile
				BlockAdapter.BlocksHalter halter = (BlockAdapter.BlocksHalter) view.getTag();
				// Relies on BlockAdapter having set a BlocksHalter as each row's tag; the name
				// shown is that block's getName.
				_angeklickt.setText(halter.Eintrag.getName());
			}
		});
	}
}
