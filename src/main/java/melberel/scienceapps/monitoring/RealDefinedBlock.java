package melberel.scienceapps.monitoring;

import android.content.Context;

/**
 * Ein RealDefinedBlock Objekt, besteht als Zusammensetzung,
 * aus der Definition (DefinedBlock) und der Zeichnungs Beschreibung des Blockes.
 */

public class RealDefinedBlock {

    //Zusammensetzung (Komposition) aus DefinedBlock und DefinedBlockZeichnung
    public DefinedBlock block;
    public float xposition;
    public float yposition;
    public DefinedBlockZeichnung zeich;

    public RealDefinedBlock(DefinedBlock bl, float xpos, float ypos, Context context, float rahmenbreite)
    {
        block=bl;
        xposition=xpos;
        yposition=ypos;

        // The drawing is built once from the block here, so assigning another block later does not
        // rebuild it.
        zeich = new DefinedBlockZeichnung(block, context, rahmenbreite);
    }

    /**
     * Places the block at the origin, with x and y both 0.
     */
    public RealDefinedBlock(DefinedBlock bl, Context context, float rahmenbreite)
    {
        block=bl;
        xposition=0;
        yposition=0;

        zeich = new DefinedBlockZeichnung(block, context, rahmenbreite);
    }

    /**
     * Leaves block and zeich null.
     */
    public RealDefinedBlock() {
    }
}
