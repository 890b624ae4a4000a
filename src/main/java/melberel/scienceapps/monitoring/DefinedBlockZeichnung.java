/*
 * Builds the on-screen view of one DefinedBlock. The view is a vertical layout: the header holds
 * an edit button, a title image showing the block's drawable and a delete image button, and the
 * body is a RelativeLayout with one small bitmap per input on the left and one per output on the
 * right. The constructor resolves colors and paints from resources, then runs BlockZeichnen and
 * BlockViewErstellen in that order, so every paint is ready before any drawing starts. Each input
 * or output keeps its bitmap, canvas, ImageView and y position at the same index of the parallel
 * lists, and every size is multiplied by Size.
 */
package melberel.scienceapps.monitoring;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import melberel.scienceapps.fftandpcaanalysis.R;

import java.util.ArrayList;

public class DefinedBlockZeichnung
{
	/**
	 * Context that supplies resources and is passed to every view this class creates.
	 */
	private Context 			_mycontext;

	/**
	 * Resources kept for their display metrics, which turn dp values into pixels.
	 */
	private Resources r;

	public 	int					ID;

	/**
	 * ARGB_8888 stores 32 bits per pixel, so every bitmap made here keeps a full alpha channel.
	 */
	private android.graphics.Bitmap.Config _bmp_config = Bitmap.Config.ARGB_8888;

	public Bitmap				bmpBlock;
	public Bitmap				bmpTitle;
	/**
	 * Index i of bmpEingang, canvEingang, imgVEingang and input_pos all describe input i; the same
	 * holds for the output lists.
	 */
	public ArrayList<Bitmap> 	bmpEingang = new ArrayList<>();
	public ArrayList<Bitmap> 	bmpAusgang = new ArrayList<>();
	public Bitmap				bmpDeleteBlock;

	public Canvas				canvBlock;
	public Canvas				canvTitle;
	public ArrayList<Canvas> 	canvEingang = new ArrayList<>();
	public ArrayList<Canvas> 	canvAusgang = new ArrayList<>();
	public Canvas				canvDeleteBlock;

	public ImageView			imgVBlock;
	public ImageView			imgVTitle;
	public ArrayList<ImageView> imgVEingang = new ArrayList<>();
	public ArrayList<ImageView> imgVAusgang = new ArrayList<>();
	public ImageView 			imgVDeleteBlock;

	public ImageButton			imgBDeleteBlock;

	public Paint				linecol = new Paint();
	public Paint				bgcol = new Paint();
	public Paint				netcol = new Paint();
	public Paint				innercol = new Paint();
	public Paint				conncol = new Paint();
	/**
	 * Y positions of the input and output connectors, filled by BlockZeichnen in index order.
	 */
	public ArrayList<Integer>	input_pos = new ArrayList<>();
	public ArrayList<Integer>	output_pos = new ArrayList<>();
	/**
	 * Scale factor for all block dimensions; the constructor replaces the default of 10 with its
	 * argument.
	 */
	public float			    Size = (float)10.0f;
	public String				Name;

	public LinearLayout 		theAlarmBlockView;
	public LinearLayout			theAlarmHeaderPart;
	public RelativeLayout		theAlarmBodyPart;

	public Button 				editButton;

	/**
	 * These constants hold resource ids, not sizes; getDimenValue reads the numbers behind
	 * TEXT_SIZE and BLOCK_LINE_WIDTH.
	 */
	public static final int TEXT_SIZE = R.dimen.normalFontSize;
	public static final int DEL_BUTTON_WIDTH = R.dimen.delButtonWidth;
	public static final int DEL_BUTTON_HEIGHT = R.dimen.delButtonHeight;
	public static final int TITLE_HEIGHT =  R.dimen.titleHeight;
	public static final int IO_HEIGHT =  R.dimen.ioHeight;
	public static final int CONNECTION_RADIUS =  R.dimen.connectionRadius;
	public static final int BLOCK_LINE_WIDTH =  R.dimen.blockLineWidth;
	public static final int LINE_WIDTH =  R.dimen.lineWidth;
	public static final int BLOCK_WIDTH =  R.dimen.blockWidth;

	/**
	 * Colors resolved from resources in the constructor and copied into the paints below.
	 */
	public int CONNECTION_COLOR;
	public int LINE_COLOR;
	public  int TEXT_COLOR;
	public  int BACKGROUND_COLOR;
	public  int INNER_COLOR;
	public static final int SEPARATOR_WIDTH =  R.dimen.separatorWidth;

	public DefinedBlockZeichnung(DefinedBlock bl, Context context, float size)
	{
		_mycontext   = context;
		r = _mycontext.getResources();


		CONNECTION_COLOR = _mycontext.getResources().getColor(R.color.DarkViolet);
		LINE_COLOR = _mycontext.getResources().getColor(R.color.SteelBlue);
		TEXT_COLOR = _mycontext.getResources().getColor(R.color.WhiteSmoke);
		BACKGROUND_COLOR = _mycontext.getResources().getColor(R.color.SaddleBrown);
		INNER_COLOR = _mycontext.getResources().getColor(R.color.FireBrick);
		Size = size;


		bgcol.setColor(TEXT_COLOR);
		// Text size is Size times the dp value converted to pixels; for example, a value of 14 at
		// density 2 and Size 1 gives 28 px.
		bgcol.setTextSize(Size * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getDimenValue(TEXT_SIZE), r.getDisplayMetrics()));
		bgcol.setTextAlign(Paint.Align.CENTER);

		linecol.setColor(LINE_COLOR);
		// The border stroke is scaled by density only, not by Size, so the outline keeps its
		// thickness when Size changes.
		linecol.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getDimenValue(BLOCK_LINE_WIDTH), r.getDisplayMetrics()));
		linecol.setStyle(Paint.Style.STROKE);

		innercol.setColor(INNER_COLOR);

		netcol.setColor(BACKGROUND_COLOR);
		netcol.setTextSize(Size * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getDimenValue(TEXT_SIZE), r.getDisplayMetrics()));

		conncol.setColor(CONNECTION_COLOR);

		BlockZeichnen(bl);
		BlockViewErstellen();
	}

	// Reads a dimension resource as a string and drops its last five characters (fraction and unit)
	private int getDimenValue(int res)
	{
		String str = _mycontext.getResources().getString(res);
		int str_len = str.length();
		str = _mycontext.getResources().getString(res);
		// Requires at least five characters; for example, a text of "14.0dip" leaves "14". A
		// shorter string throws StringIndexOutOfBoundsException, and a remainder that is not an
		// integer throws NumberFormatException.
		str = str.substring(0, str_len - 5);

		int val = Integer.parseInt(str);

		return val;
	}

	public void BlockViewErstellen()
	{
	}

	public void BlockZeichnen(DefinedBlock _block)
	{
		theAlarmBlockView = new LinearLayout(_mycontext);
		theAlarmBlockView.setFocusable(true);
		theAlarmBlockView.setFocusableInTouchMode(true);
		theAlarmBlockView.setOrientation(LinearLayout.VERTICAL);

		theAlarmHeaderPart = new LinearLayout(_mycontext);
		theAlarmHeaderPart.setFocusable(true);
		theAlarmHeaderPart.setFocusableInTouchMode(true);
		theAlarmHeaderPart.setOrientation(LinearLayout.HORIZONTAL);

		theAlarmBodyPart = new RelativeLayout(_mycontext);
		theAlarmBodyPart.setFocusable(true);
		theAlarmBodyPart.setFocusableInTouchMode(true);


		final int		eings = _block.getInputCount();
		final int		ausgs = _block.getOutputCount();
		// The body needs one row per line of the taller side; for example, 3 inputs and 1 output
		// give 3 rows.
		final int		io_lines = eings < ausgs ? ausgs : eings;
		final float   	dens = r.getDisplayMetrics().density;
		// Drawing uses these literal sizes rather than the resource ids declared on the class.
		final int		BLOCK_WIDTHs = 175;
		final int       BLOCK_LINE_WIDTHs = 3;
		final int       TITLE_HEIGHTs = 48;
		final int       SEPARATOR_WIDTHs = 3;
		final int       IO_HEIGHTs = 48;
		final int       DEL_BUTTON_HEIGHTs = 48;
		final int       DEL_BUTTON_WIDTHs = 48;

		final int       CONNECTION_RADIUSs = 16;

		// Density enters once, through applyDimension.
		// Example: density 2 and Size 1 give 350 + 2 * 6 = 362 px.
		final float bl_breite = (Size * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BLOCK_WIDTHs, r.getDisplayMetrics())) + 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BLOCK_LINE_WIDTHs, r.getDisplayMetrics()) ;
		// Example: density 2, Size 1 and 2 rows give 2 * (1 * (2 * 48 + 48) + 3 + 6) = 306 px.
		final float bl_hoehe = dens * (Size * (io_lines * IO_HEIGHTs + TITLE_HEIGHTs) + SEPARATOR_WIDTHs + 2 * BLOCK_LINE_WIDTHs);

		bmpBlock = Bitmap.createBitmap((int) bl_breite, (int) bl_hoehe, _bmp_config);
		canvBlock  = new Canvas(bmpBlock);

		// The title bitmap is scaled by Size only, not by density; Size 1 gives 175 by 48 px.
		bmpTitle = Bitmap.createBitmap((int) (Size * BLOCK_WIDTHs), (int) (Size * TITLE_HEIGHTs), _bmp_config);
		canvTitle = new Canvas(bmpTitle);

		// One square bitmap per input, 48 by 48 px at Size 1, each with its own canvas at the same
		// index.
		for (int i = 0; i < eings; i++)
		{
			bmpEingang.add(Bitmap.createBitmap((int) (Size * IO_HEIGHTs), (int) (Size * IO_HEIGHTs), _bmp_config));
			canvEingang.add (new Canvas(bmpEingang.get(i)));
		}

		for(int h = 0; h < ausgs; h++)
		{
			bmpAusgang.add(Bitmap.createBitmap ((int) (Size * IO_HEIGHTs), (int) (Size * IO_HEIGHTs), _bmp_config));
			canvAusgang.add(new Canvas(bmpAusgang.get(h)));
		}



		// Draws the outline with the stroke paint across the full block height, 178 px wide at
		// Size 1.
		canvBlock.drawRect(new Rect(0, 0, (int) (Size * BLOCK_WIDTHs + BLOCK_LINE_WIDTHs), (int)bl_hoehe), linecol);


		// The block's drawable must be a BitmapDrawable, or the cast throws ClassCastException. At
		// Size 1 the icon is fitted into the rectangle from (66, 4) to (114, 50) of the title
		// bitmap.
		canvTitle.drawBitmap (((BitmapDrawable) _block.getDrawable()).getBitmap(), null, new Rect((int) (Size * 63 + BLOCK_LINE_WIDTHs) ,4,(int) (BLOCK_LINE_WIDTHs + Size * 111), (int) (BLOCK_LINE_WIDTHs + Size * TITLE_HEIGHTs - 1)), bgcol);

		// The separator sits just below the title; at Size 1 it is at 3 + 48 = 51 px.
		final int sep_hoehe =  (int)(BLOCK_LINE_WIDTHs + Size * TITLE_HEIGHTs);
		canvBlock.drawLine((float)0, (float)sep_hoehe,  (int) (Size * BLOCK_WIDTHs) + BLOCK_LINE_WIDTHs, sep_hoehe, linecol);

		imgVBlock  = new ImageView(_mycontext);
		imgVBlock.setImageBitmap(bmpBlock);

		editButton = new Button(_mycontext);
		editButton.setText(_mycontext.getResources().getString(R.string.stringDialogEdit));
		theAlarmHeaderPart.addView(editButton);

		imgVTitle  = new ImageView(_mycontext);
		imgVTitle.setImageBitmap(bmpTitle);
		theAlarmHeaderPart.addView(imgVTitle);


		final int For = (int) (Size * 127 + BLOCK_LINE_WIDTHs);

		int y;
		for (int z = 0; z < eings; z++)
		{
			// Example: input 0 at Size 1 gives 6 + 99 = 105; each further input adds 48. Outputs
			// use the same formula, so input i and output i share a y value.
			y = (int) (6 + Size * ((z + 1) * IO_HEIGHTs + 51));

			// The circle is centred on the left edge at y = Size * 16, with radius Size * 16 / √2
			// (about 11.3 px at Size 1), so only its right half falls inside the bitmap.
			canvEingang.get(z).drawCircle((float)0, (int) (Size * 32 / 2.0F), (int) (Size * CONNECTION_RADIUSs / Math.sqrt(2)), conncol);
			canvEingang.get(z).drawText("X" + Integer.toString(z+1), (int) (Size * 18), (int) (Size * 24), innercol);

			input_pos.add(y);

			ImageView vorerst = new ImageView(_mycontext);
			vorerst.setImageBitmap(bmpEingang.get(z));
			vorerst.setFocusable(true);
			vorerst.setFocusableInTouchMode(true);

			imgVEingang.add(vorerst);


			RelativeLayout.LayoutParams pars = new RelativeLayout.LayoutParams
					(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			pars.alignWithParent = true;
			pars.addRule(RelativeLayout.ALIGN_LEFT);
			pars.addRule(RelativeLayout.ALIGN_TOP);
			// Each input is pushed down by one row height, so at Size 1 the rows start at 0, 48,
			// 96 and so on.
			pars.topMargin = (int) (Size * z * IO_HEIGHTs);
			imgVEingang.get(z).setLayoutParams(pars);

			theAlarmBodyPart.addView(imgVEingang.get(z));

		}

		for (int z = 0; z < ausgs; z++)
		{
			y = (int) (6 + Size * ((z + 1) * IO_HEIGHTs + 51));
			canvAusgang.get(z).drawText("Y" + Integer.toString(z + 1), 0, (int) (Size * 24), innercol);
			// The output connector is a filled square, from (32, 16) to (48, 32) at Size 1, on the
			// right side of the output bitmap.
			canvAusgang.get(z).drawRect(new Rect((int) (Size * 32), (int) (Size * 16), (int) (Size * IO_HEIGHTs), (int) (Size * 32)), conncol);
			output_pos.add(y);

			ImageView vorerst = new ImageView(_mycontext);
			vorerst.setImageBitmap(bmpAusgang.get(z));

			imgVAusgang.add(vorerst);

			RelativeLayout.LayoutParams pars = new RelativeLayout.LayoutParams
					(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			pars.alignWithParent = true;
			// Outputs align to the right of the body, across from the inputs, which align left.
			pars.addRule(RelativeLayout.ALIGN_RIGHT);
			pars.addRule(RelativeLayout.ALIGN_TOP);
			pars.topMargin = (int) (Size * z * IO_HEIGHTs);

			imgVAusgang.get(z).setLayoutParams(pars);

			theAlarmBodyPart.addView(imgVAusgang.get(z));

		}




		imgBDeleteBlock = new ImageButton(_mycontext);
		Drawable mein_bild = _mycontext.getResources().getDrawable(R.drawable.no);
		mein_bild.setBounds(0,0, (int) (Size * DEL_BUTTON_WIDTHs), (int) (Size * DEL_BUTTON_HEIGHTs));
		imgBDeleteBlock.setImageDrawable(mein_bild);
		imgBDeleteBlock.setColorFilter(_mycontext.getResources().getColor(R.color.purple));
		imgBDeleteBlock.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The bounds were just set to Size * 48, so each scale factor is that product divided by
		// its own truncated value; for example, Size 1.5 gives 72 / 72 = 1.
		imgBDeleteBlock.setScaleX(Size * DEL_BUTTON_WIDTHs / mein_bild.getBounds().width());
		imgBDeleteBlock.setScaleY(Size * DEL_BUTTON_HEIGHTs / mein_bild.getBounds().height());

		theAlarmHeaderPart.addView(imgBDeleteBlock);

		theAlarmHeaderPart.setBackgroundDrawable(_mycontext.getResources().getDrawable(R.drawable.rahmen));
		theAlarmBodyPart.setBackgroundDrawable(_mycontext.getResources().getDrawable(R.drawable.rahmen));

		// Adding the header first places it above the body in the vertical layout.
		theAlarmBlockView.addView(theAlarmHeaderPart);
		theAlarmBlockView.addView(theAlarmBodyPart);

	}
}
