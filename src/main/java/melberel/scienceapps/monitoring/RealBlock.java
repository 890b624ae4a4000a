/*
 * Pairs a Block with its BlockZeichnung and a position. The three-argument constructor places it
 * at (0, 0), and the empty constructor leaves every field null or 0.
 */
package melberel.scienceapps.monitoring;

import android.content.Context;

public class RealBlock
{
	public Block         block;
	public BlockZeichnung zeich;
	public float          xposition;
	public float          yposition;

	public RealBlock (Block bl, float xpos, float ypos, Context context, float size)
	{
		block = bl;
		xposition = xpos;
		yposition = ypos;
		zeich = new BlockZeichnung(block, context, size);
	}

	public RealBlock (Block bl, Context context, float size)
	{
		this.block = bl;
		this.xposition = 0;
		this.yposition = 0;
		zeich = new BlockZeichnung(this.block, context, size);
	}

	public RealBlock()
	{
	}
}
