/*
 * Robolectric test that starts AlarmKreieren with a bare Intent and walks its block palette. It
 * checks that every category label is on screen and that the palette first lists IO_BLOCK values
 * in enum order. It then switches to the logic category and checks LOGICOP_BLOCK values the same
 * way, taps the first entry and checks the label under the drawing plane, and finally presses
 * back. The main looper is idled after each step that changes the UI, so posted layout and adapter
 * work has run before views are read.
 */
package melberel.scienceapps.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melberel.scienceapps.AppHost;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.tools.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * AlarmKreieren started by the Intent Uebersicht.ZeigeAlarmKreieren makes (no extras,
 * request code 18) shows the categories of Bloecke; choosing one shows its blocks.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmKreierenTest {
	@Test
	public void showsCategoriesAndTheBlocksOfTheChosenOne() {
		Intent intent = new Intent(AppHost.context(), AlarmKreieren.class);
		Activity activity = Robolectric.buildActivity(AlarmKreieren.class, intent).setup().visible().get();
		// Runs the main-looper work that setup and visible posted, so the screen text is complete
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		String screen = AppHost.screenText(activity);
		// The check needs a newline after each name, so a category counts only where the name ends
		// a line of the screen text.
		for (String kategorie : new String[] { "IO", "Linear", "Array", "Matrix", "Vector", "Logic", "Geometry",
				"Statistics", "Diagrams", "Other", "Custom" })
			assertTrue(kategorie + " in\n" + screen, screen.contains(kategorie + "\n"));

		HorizontalListView palette = (HorizontalListView) activity.findViewById(R.id.listViewAlarmKrierenBlocksAnzeiger);
		List<String> io = paletteNames(palette);
		// The count comes from the adapter because paletteNames reads only rows that have been
		// laid out, which may be fewer than the adapter holds.
		assertEquals(Bloecke.IO_BLOCK.values().length, palette.getAdapter().getCount());
		// Without this check an empty palette would let the loop below pass without checking
		// anything.
		assertTrue(io.size() > 0);
		for (int i = 0; i < io.size(); i++)
			assertEquals(Bloecke.IO_BLOCK.values()[i].toString(), io.get(i));

		((RadioButton) activity.findViewById(R.id.radioButtonAlarmKreierenLogicBlocks)).performClick();
		// The radio button's listener swaps the palette's content, and idling lays out the new
		// rows before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> logik = paletteNames(palette);
		assertEquals(Bloecke.LOGICOP_BLOCK.values().length, palette.getAdapter().getCount());
		assertTrue(logik.size() > 0);
		for (int i = 0; i < logik.size(); i++)
			assertEquals(Bloecke.LOGICOP_BLOCK.values()[i].toString(), logik.get(i));

		// A tapped block is named below the drawing plane.
		View erste = palette.getChildAt(0);
		// Position 0 is the first logic block, and the label is expected to read exactly "AND".
		palette.performItemClick(erste, 0, 0);
		assertEquals("AND", ((TextView) activity.findViewById(R.id.textViewAlarmKreierenTasteAngeklickt)).getText().toString());

		// Back leaves the screen.
		activity.findViewById(R.id.imageButtonBack).performClick();
		// The test checks only that the activity is finishing, because the controller does not
		// move the lifecycle on by itself.
		assertTrue(activity.isFinishing());
	}

	/** Names of the blocks the palette shows, from its laid-out rows. */
	private static List<String> paletteNames(HorizontalListView palette) {
		// Each laid-out child carries a BlockAdapter.BlocksHalter tag, and its Eintrag gives the
		// name, so the list follows the palette's visible rows.
		List<String> namen = new ArrayList<>();
		for (int i = 0; i < palette.getChildCount(); i++)
			namen.add(((BlockAdapter.BlocksHalter) palette.getChildAt(i).getTag()).Eintrag.getName());
		return namen;
	}
}
