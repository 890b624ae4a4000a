package melberel.scienceapps.controlling;

import android.content.Context;

import melberel.scienceapps.monitoring.DefinedBlock;
import melberel.scienceapps.monitoring.DefinedBlockZeichnung;

/**
 * Pairs a data block with its drawing and its position in the view.
 */
public class ControlSystemBlock {

    /** the actual data block
     * */
    public DefinedBlock block;

    /** The graphical representation of the block
     * */
    public DefinedBlockZeichnung zeich;

    /** The x-position within the view
     * */
    public float xposition;

    /** The y-position within the view
     * */
    public float yposition;

    /** Simple initialization when all parameters are needed
     * */
    public ControlSystemBlock(DefinedBlock bl, float xpos, float ypos, Context context, float text_size)
    {
        block = bl;
        xposition = xpos;
        yposition = ypos;
        // The drawing is built from the field set above, so block must be assigned first or a null
        // block is passed.
        zeich = new DefinedBlockZeichnung(block, context, text_size);
    }

    /** Simple initialization with origin (0;0) as default parameters
     * */
    public ControlSystemBlock(DefinedBlock bl, Context context, float text_size)
    {
        block = bl;
        xposition = 0f;
        yposition = 0f;
        zeich = new DefinedBlockZeichnung(block, context, text_size);
    }

    /** Initialization without parameters yet
     * */
    public ControlSystemBlock() {}
}
