/*
 * Builds the on-screen picture of one Block at scale Size. The constructor first sets up the
 * paints from colour resources, then BlockZeichnen creates a vertical LinearLayout with a header
 * and a RelativeLayout body. The header holds a title bitmap with the block's image and a delete
 * button. For every input and output BlockZeichnen draws a small connector bitmap labelled X1, X2…
 * or Y1, Y2… and places it as an ImageView in the left or right column. It also records each
 * connector's y position in input_pos or output_pos. The lists are never cleared, so calling
 * BlockZeichnen again on the same object appends a second set of entries.
 */
package melberel.scienceapps.monitoring;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import melberel.scienceapps.fftandpcaanalysis.R;

import java.util.ArrayList;

public class BlockZeichnung
{
	// ###################################################################################
	private Context _mycontext;

	/**
	 * Outer view of the block, with the header stacked above the body; this is the view a caller
	 * places on its screen.
	 */
	public 	LinearLayout 		theAlarmBlockView;
	public 	LinearLayout 		theAlarmHeaderPart;
	public 	RelativeLayout 		theAlarmBodyPart;

	// die y-positionen der eingänge und ausgänge

	public ArrayList<Integer> 	input_pos = new ArrayList<Integer>();
	/**
	 * Both lists hold the bottom edge y of each connector slot in Size-scaled pixels, in the order
	 * X1, X2… and Y1, Y2…. Each connector's view is placed IO_HEIGHT·Size above that value.
	 */
	public ArrayList<Integer> 	output_pos = new ArrayList<Integer>();
	// ###################################################################################
	
	public static final int LINE_COLOR 		= R.color.SteelBlue;
	/**
	 * Stroke width of the block outline in pixels. It is not scaled by Size, so the size formulas
	 * add it after scaling.
	 */
	public static final int BLOCK_LINE_WIDTH 	= 	   3;
	public static final int BACKGROUND_COLOR 	= R.color.SaddleBrown;
	public static final int INNER_COLOR 		= R.color.OliveDrab;
	public static final int TEXT_COLOR 		= R.color.WhiteSmoke;
	public static final int CONNECTION_COLOR 	= R.color.DarkOrange;
	/**
	 * Base text size in pixels; the constructor multiplies it by Size for bgcol and netcol.
	 */
	public static final float TEXT_SIZE = 12;
	/**
	 * ARGB_8888 keeps an alpha channel, so pixels that are never drawn stay transparent.
	 */
	private Bitmap.Config _bmp_config = Bitmap.Config.ARGB_8888;
	// ###################################################################################
	public static final int TITLE_HEIGHT = 48;
	public static final int BLOCK_WIDTH = 175;
	public static final int IO_HEIGHT = 40;
	public static final int LINE_WIDTH = 1;
	public static final int SEPARATOR_WIDTH = 1;
	/**
	 * The connector stub shape derives from CONNECTION_RADIUS: at Size 1 an input stub spans x
	 * 0..16 and y 12..28 inside its 40×40 bitmap.
	 */
	public static final int CONNECTION_RADIUS = 16;

	public static final int DEL_BUTTON_HEIGHT = 48;
	public static final int DEL_BUTTON_WIDTH = 48;
	// ###################################################################################
	public float Size = 1f;
	public BlockZeichnung(Block bl, Context c, float Size)
	{
		_mycontext = c;
		this.Size = Size;

		// The paints are configured before BlockZeichnen, which draws with them. They are declared
		// further down, but Java runs field initialisers before the constructor body, so they
		// already exist here.
		bgcol.setColor(_mycontext.getResources().getColor(R.color.WhiteSmoke));
		// Text scales with Size: Size 1.5 gives 12 · 1.5 = 18 px text.
		bgcol.setTextSize((float)(TEXT_SIZE * this.Size)); 
		bgcol.setTextAlign( Paint.Align.CENTER); 		

		linecol.setColor(_mycontext.getResources().getColor(LINE_COLOR));
		// The outline stroke stays BLOCK_LINE_WIDTH whatever the Size.
		linecol.setStrokeWidth(BLOCK_LINE_WIDTH); 
		linecol.setStyle(Paint.Style.STROKE);

		innercol.setColor(_mycontext.getResources().getColor(INNER_COLOR));
		netcol.setColor(_mycontext.getResources().getColor(BACKGROUND_COLOR));
		netcol.setTextSize((float)(TEXT_SIZE * this.Size)); 

		conncol.setColor(_mycontext.getResources().getColor(CONNECTION_COLOR));
		//-------------------------------------------------------------------------------------------
		BlockZeichnen(bl);
		BlockViewErstellen();
	}

	// ###################################################################################

	public String Name;
	public int ID;
	public Bitmap bmpBlock, bmpTitle, bmpDeleteBlock;
	public ArrayList< Bitmap> bmpEingang = new ArrayList< Bitmap>();
	public ArrayList< Bitmap> bmpAusgang = new ArrayList< Bitmap>();
	public Canvas canvBlock, canvTitle, canvDeleteBlock;
	public ArrayList< Canvas> canvEingang = new ArrayList< Canvas>();
	public ArrayList< Canvas>canvAusgang = new ArrayList< Canvas>();
	public ImageView imgVBlock, imgVTitle, imgVDeleteBlock;
	public ArrayList<ImageView> imgVEingang = new ArrayList<ImageView>();
	public ArrayList<ImageView> imgVAusgang = new ArrayList<ImageView>();
	public ImageButton imgBDeleteBlock;
	/**
	 * innercol only gets a colour, so the connector labels drawn with it use the paint's default
	 * text size, unlike bgcol and netcol.
	 */
	public Paint linecol = new Paint(), bgcol = new Paint(), netcol = new Paint(), innercol = new Paint(), conncol = new Paint();

	public void BlockZeichnen (Block _block)
	{
		//----------------------------------------------------
		// THE VIEW
		theAlarmBlockView = new LinearLayout(_mycontext);
		theAlarmBlockView.setFocusable(true);
		theAlarmBlockView.setFocusableInTouchMode(true);
		theAlarmBlockView.setOrientation(LinearLayout.VERTICAL);
		//----------------------------------------------------
		// THE HEADER
		theAlarmHeaderPart = new LinearLayout(_mycontext);
		theAlarmHeaderPart.setFocusable(true);
		theAlarmHeaderPart.setFocusableInTouchMode(true);
		theAlarmHeaderPart.setOrientation(LinearLayout.HORIZONTAL);
		//----------------------------------------------------
		// THE BODY
		theAlarmBodyPart = new RelativeLayout(_mycontext);
		theAlarmBodyPart.setFocusable(true);
		theAlarmBodyPart.setFocusableInTouchMode(true);
		//----------------------------------------------------
		int eings = _block.getInputCount();
		int ausgs = _block.getOutputCount();
		int io_lines = eings < ausgs ? ausgs : eings;
		int bl_width, bl_height;
		
		// With Size 1 the width is 175 + 2·3 = 181 px. With 3 rows the height is (48 + 3·40)·1 + 1
		// + 6 = 175 px. The outline width is added after scaling and truncation.
		bl_width = (int) (BLOCK_WIDTH * Size) + 2 * BLOCK_LINE_WIDTH; 
		bl_height = (int) ((TITLE_HEIGHT + IO_HEIGHT * io_lines) * Size + LINE_WIDTH + 2 * BLOCK_LINE_WIDTH);
		bmpBlock = Bitmap.createBitmap(bl_width, bl_height, _bmp_config);

		canvBlock = new Canvas(bmpBlock);
		
		// The title bitmap is scaled by Size and has no outline margin: 175×48 at Size 1. The
		// block's drawable is drawn into it, so getDrawable must return a BitmapDrawable or the
		// cast throws. At Size 1 the image spans x 66 to 114, 48 px wide.
		bmpTitle = Bitmap.createBitmap( (int) (BLOCK_WIDTH * Size), (int) (TITLE_HEIGHT * Size), _bmp_config);
		canvTitle = new Canvas(bmpTitle);
		
		// contained in the Block
			for (int i=0;i<eings;i++)
			{
				// Each connector gets its own square bitmap and canvas, IO_HEIGHT·Size on a side,
				// stored at index connector number minus one.
				bmpEingang.add(Bitmap.createBitmap( (int) (IO_HEIGHT * Size), (int) (IO_HEIGHT * Size), _bmp_config));
				canvEingang.add(new Canvas(bmpEingang.get(i)));
			} // for Eingänge
			
			for (int h=0;h<ausgs;h++)
			{
				bmpAusgang.add(Bitmap.createBitmap( (int) (IO_HEIGHT * Size), (int) (IO_HEIGHT * Size), _bmp_config));
				canvAusgang.add(new Canvas(bmpAusgang.get(h)));
			} // for Ausgänge
		
			//-----------------------------------------------------------------------------
				// BLOCK zeichnen
				canvBlock.drawRect(
						new Rect(
								0,
								0,
								(int) (BLOCK_WIDTH * Size) + BLOCK_LINE_WIDTH,
								bl_height), linecol);
				
			//-----------------------------------------------------------------------------
			// Titel-Bitmap mit dem Bild des Blocks, mittig in der Titelzeile
				canvTitle.drawBitmap(	((BitmapDrawable) _block.getDrawable()).getBitmap(),
						null,
						new Rect(	(int) (63 * Size) + BLOCK_LINE_WIDTH,
								 	4,
								 	(int) (111 * Size) + BLOCK_LINE_WIDTH,
								 	(int) (TITLE_HEIGHT * Size) + BLOCK_LINE_WIDTH - 1
								),
								bgcol);
				
			//-----------------------------------------------------------------------------
			// Linie zwischen Titelzeile und Contentzeile
			int sep_hoehe = (int) (TITLE_HEIGHT * Size) + BLOCK_LINE_WIDTH;  // die separatorlinie rechnen
				// The separator sits at the scaled title height plus the outline width: 51 at Size
				// 1. Like the outline above, it runs from x 0 to 178 at that size.
				canvBlock.drawLine(
						0,
						sep_hoehe,
						(int) (BLOCK_WIDTH * Size) + BLOCK_LINE_WIDTH, // von links nach rechts
						sep_hoehe,
						linecol);

			//----------------------------------------------------
			// THE Image-var to the Bitmap-block
				imgVBlock = new ImageView(_mycontext);
				imgVBlock.setImageBitmap(bmpBlock);

			//----------------------------------------------------
			imgVTitle = new ImageView(_mycontext);
			imgVTitle.setImageBitmap(bmpTitle);
			// The title image goes into the header first and the delete button is added after it.
			theAlarmHeaderPart.addView(imgVTitle);
		//-----------------------------------------------------------------------------
			// die imageviews für die linke spalte der Eingänge
			int x =  BLOCK_LINE_WIDTH;  
			
			//-----------------------------------------------------------------------------------------------------------
			// DIE EINGÄNGE
				int y;
				// For input z = 0 at Size 1, y = (48 + 1 + 40)·1 + 6 = 95, so the view is placed
				// at y 55 and x 3. Each further input sits 40·Size lower.
				for (int z=0; z<eings;z++)
				{
					// konnektor und beschriftung zeichnen -------------
					// die y-koordinate berechnen: vom titelblock übersprungen + anzahl io koordinaten
					y = (int) ((TITLE_HEIGHT + LINE_WIDTH + (z + 1) * IO_HEIGHT) * Size) + 2 * BLOCK_LINE_WIDTH;

						// Verbindung gerade zeichnen
							canvEingang.get(z).drawRect(
									new Rect(
											0,
											(int)(CONNECTION_RADIUS * 0.75f * Size),
											(int)(CONNECTION_RADIUS * Size),
											(int)(CONNECTION_RADIUS * 1.75f * Size)
											), conncol);
						
						// das X beschriften
							canvEingang.get(z).drawText("X"+Integer.toString(z+1), 
									(int)((CONNECTION_RADIUS * 1.125f )* Size), 
									(int)((CONNECTION_RADIUS * 1.25f) * Size), 
									innercol);
						
						// merk dir deine position (in wirklichkeit)
							input_pos.add (y);
							
						// ERSTELLE DEN NEUEN KONNEKTOR
							ImageView vorerst = new ImageView(_mycontext);
							vorerst.setImageBitmap(bmpEingang.get(z));
							// Input connectors are made focusable; the output connectors below are
							// not.
							vorerst.setFocusable(true);
							vorerst.setFocusableInTouchMode(true);
							imgVEingang.add(vorerst);
							theAlarmBodyPart.addView(imgVEingang.get(z));
							// The view was just added, so getChildAt(getChildCount() - 1) returns
							// it. setX and setY place it from the body's top-left corner, because
							// children without layout rules sit at left and top 0.
							theAlarmBodyPart.getChildAt(theAlarmBodyPart.getChildCount()-1).setX(x);
							theAlarmBodyPart.getChildAt(theAlarmBodyPart.getChildCount()-1).setY(y - ((int) (IO_HEIGHT * Size)));
							
				} // erstelle alle eingänge bitmap und imageview for the eingänge

			// die imageviews für die rechte spalte der Ausgänge
			x = (int) ((BLOCK_WIDTH - IO_HEIGHT) * Size + BLOCK_LINE_WIDTH);  
			// Outputs sit in the right column at x = (175 − 40)·Size + 3, which is 138 at Size 1.
			// They use the same y formula as the inputs, so X1 and Y1 share a row.
			for (int z=0; z<ausgs;z++)	
			{
				// konnektor und beschriftung zeichnen -------------
					// die y-koordinate berechnen: vom titelblock übersprungen + anzahl io koordinaten
					y = (int) ((TITLE_HEIGHT + LINE_WIDTH + (z + 1) * IO_HEIGHT) * Size) + 2 * BLOCK_LINE_WIDTH;

				// das Y beschriften
					canvAusgang.get(z).drawText("Y" + Integer.toString(z+1), 
							0, (int) ((CONNECTION_RADIUS * 1.25f) * Size),
							innercol);
						
				// Verbindung gerade zeichnen
					canvAusgang.get(z).drawRect(
							new Rect(
									(int)(CONNECTION_RADIUS * 1.5f  * Size),
									(int)(CONNECTION_RADIUS * 0.75f * Size),
									(int)(CONNECTION_RADIUS * 2.5f  * Size),
									(int)(CONNECTION_RADIUS * 1.75f * Size)
									),conncol);
				
				// merk dir deine position (in wirklichkeit)
					output_pos.add (y);
					
				// ERSTELLE DEN NEUEN KONNEKTOR
					ImageView vorerst = new ImageView(_mycontext);
					// The Y label is drawn at the left of the bitmap and the stub to its right,
					// the mirror of the inputs: at Size 1 the stub spans x 24..40.
					vorerst.setImageBitmap(bmpAusgang.get(z));
					imgVAusgang.add(vorerst);
					theAlarmBodyPart.addView(imgVAusgang.get(z));
					theAlarmBodyPart.getChildAt(theAlarmBodyPart.getChildCount()-1).setX(x);
					theAlarmBodyPart.getChildAt(theAlarmBodyPart.getChildCount()-1).setY(y - ((int) (IO_HEIGHT * Size)));
					
			} // erstelle alle Ausgänge bitmap und imageview for the Ausgänge

		//-----------------------------------------------------------------------------------------------------------
			// neben dem titelbild noch ein knöpfchen hinmachen, wo
			// man den block wegmachen kann...
			imgBDeleteBlock = new ImageButton(_mycontext);

			// The button drawable is sized DEL_BUTTON_HEIGHT·Size by DEL_BUTTON_WIDTH·Size, 48×48
			// at Size 1, and tinted purple. No click listener is set here; callers reach the
			// button through the public imgBDeleteBlock field.
			Drawable mein_bild = ((Activity) _mycontext).getResources().getDrawable(R.drawable.no);
			mein_bild.setBounds(0, 0, (int) (DEL_BUTTON_HEIGHT*Size), (int) (DEL_BUTTON_WIDTH * Size));
			imgBDeleteBlock.setImageDrawable(mein_bild);
			imgBDeleteBlock.setColorFilter(_mycontext.getResources().getColor(R.color.purple));
			imgBDeleteBlock.setY(0);
			
			// Added after the title, so it sits to the right of the image in the horizontal
			// header.
			theAlarmHeaderPart.addView(imgBDeleteBlock);
		//-----------------------------------------------------------------------------------------------------------
			// alle am bildschirm fertig zeichnen
			theAlarmHeaderPart.setBackgroundDrawable(_mycontext.getResources().getDrawable(R.drawable.rahmen));
			// Both parts get the frame drawable. Adding the header before the body stacks the
			// title row above the connector rows.
			theAlarmBodyPart.setBackgroundDrawable(_mycontext.getResources().getDrawable(R.drawable.rahmen));
			theAlarmBlockView.addView(theAlarmHeaderPart); 
			theAlarmBlockView.addView(theAlarmBodyPart);

	}

	public void BlockViewErstellen ()
	{
	}
	
} // BlockZeichnung
