/*
 * Builds ready-to-place Block objects for a block-diagram editor from an enum constant or a free
 * formula string. Each public getBlock overload hands off to a private CreateBlock for the same
 * type. CreateBlock makes a Block of the matching KIND, adds ports, types them as DECIMAL, stores
 * the constant and its name as the output formula, names the block after it, and for most families
 * loads a drawable through a switch. The only shared state is the Context given to the
 * constructor, which is passed to every new Block and used for every drawable lookup. Each creator
 * adds a port before addressing it at index 0.
 */
package melberel.scienceapps.monitoring;

import android.content.Context;

import melberel.scienceapps.connection.DatentabelleVerwalten;
import melberel.scienceapps.fftandpcaanalysis.R;

/**
 * Keeps no cache or registry of blocks: every getBlock call constructs a fresh Block, so two calls
 * with the same constant return two independent objects.
 */
public class Bloecke {

//region Enums
    public enum IO_BLOCK{
        /**
         * Only input and output are handled without setting an output formula string; the other
         * six constants get their own name as that string.
         */
        input, output, frequency, trigger, takter, starttimer, stoptimer, counter
    }

    /**
     * The names factor and sum also appear in ARRAY_BLOCK, MATRIX_BLOCK and VECTOR_BLOCK, and
     * DIAGR_BLOCK also has factor, so the name string alone does not tell the families apart; the
     * enum constant stored through setOutputFormulaObj still carries its type.
     */
    public enum LINEAR_BLOCK{
        factor, sum, sinus, cosinus, euler, sinhyp, coshyp, exponent, natlog, tenlog, logarithm, power, integral, differential
    }

    /**
     * standard_deviation, variance and median1 to median5 are repeated in STATS_BLOCK, and both
     * families load the same block_array_* drawables for them.
     */
    public enum ARRAY_BLOCK{
        factor, sum, median1, median2, median3, median4, median5, fft, standard_deviation, variance
    }

    /**
     * Each constant maps to a block_matrix_<name> drawable in CreateBlock(MATRIX_BLOCK).
     */
    public enum MATRIX_BLOCK{
        factor, sum, pca, kahl_scheuring, gradient, eigenvalue, determinante, inverse, multiply
    }

    /**
     * Each constant maps to a block_vector_<name> drawable in CreateBlock(VECTOR_BLOCK).
     */
    public enum VECTOR_BLOCK{
        factor, sum, cross, product, length, distance
    }

    /**
     * The block name keeps the mixed case shown here (e.g. "GreaterEqual"), while the drawable
     * resources use all-lowercase names such as block_logicop_greaterequal.
     */
    public enum LOGICOP_BLOCK{
        AND, OR, XOR, NOR, NAND, NOT, greater, smaller, equal, GreaterEqual, SmallerEqual, NotEqual
    }

    /**
     * CreateBlock(TRIGON_BLOCK) has no switch, so none of these constants gets a drawable there.
     */
    public enum TRIGON_BLOCK{
        triangleArea, squareArea, cubeRoom, pyramidRoom, circleArea, sphereRoom, cylinderRoom, coneRoom, sphereArea, cylinderArea, pyramidArea, pyramidHeight, triangleHeight
    }

    public enum STATS_BLOCK{
        standard_deviation, variance, median1, median2, median3, median4, median5
    }

    /**
     * Its single constant builds a Diagramm-kind block, and no drawable is set for it.
     */
    public enum DIAGR_BLOCK{
        factor
    }

    /**
     * Like TRIGON_BLOCK and DIAGR_BLOCK, these constants get ports, name and formula but no
     * drawable.
     */
    public enum OTHERS{
        optimum_genetic, optimum_evolution, optimum_neural, optimum_aminirad_evolution, optimum_aminirad_gradient, optimum_aminirad_brain
    }

//endregion

    private Context _mycontext;

    /**
     * The context is stored unchecked. It is used later both as the Block constructor argument and
     * for getResources().getDrawable, so a null context would only fail once a block is built.
     */
    public Bloecke(Context context){
        _mycontext = context;
    }

    /**
     * Java picks the overload from the argument's compile-time type. A bare null literal matches
     * several reference overloads, so getBlock(null) is ambiguous and does not compile.
     */
    public Block getBlock(IO_BLOCK formula) {
        return CreateBlock(formula);
    }

    public Block getBlock(LINEAR_BLOCK formula) {
        return CreateBlock(formula);
    }

    public Block getBlock(ARRAY_BLOCK formula) {
        return CreateBlock(formula);
    }

    public Block getBlock(MATRIX_BLOCK formula) {
        return CreateBlock(formula);
    }

    public Block getBlock(VECTOR_BLOCK formula) {
        return CreateBlock(formula);
    }

    public Block getBlock(LOGICOP_BLOCK formula) {
        return CreateBlock(formula);
    }

    public Block getBlock(TRIGON_BLOCK formula) {
        return CreateBlock(formula);
    }

    public Block getBlock(STATS_BLOCK formula) {
        return CreateBlock(formula);
    }

    public Block getBlock(DIAGR_BLOCK formula) {
        return CreateBlock(formula);
    }

    public Block getBlock(OTHERS formula) {
        return CreateBlock(formula);
    }

    /**
     * Unlike the enum overloads, this accepts any text as the formula and produces a Custom-kind
     * block. A null String variable reaches CreateBlock and fails there on toString().
     */
    public Block getBlock(String formula) {
        return CreateBlock(formula);
    }

    /**
     * An IO block starts with one DECIMAL output carrying the constant as its formula object. Only
     * the output case reshapes it into a one-input sink. A null constant fails at the toString()
     * below, after setOutputFormulaObj has already run.
     */
    private Block CreateBlock(IO_BLOCK _formula){
        Block antw = new Block(_mycontext, Block.KIND.IO);
        antw.addOutput();
        antw.setOutputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputFormulaObj(0, _formula);
        // The name string is captured once and reused by the six cases that call setOutputFormula,
        // e.g. trigger yields the formula "trigger".
        String formula = _formula.toString();

        antw.setName(_formula.toString());

        // The switch has no default branch. Every current IO constant is listed, but a new
        // constant without a case would get no drawable.
        switch(_formula){
            // Input keeps the default output port and its formula object but gets no output
            // formula string, unlike the cases below.
            case input:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_io_input));
                break;
            }
            case output:{
                // The output added at the start, with its DECIMAL type and formula object, is
                // removed first. The new input then sits at index 0, so the result has one input
                // and no output.
                antw.removeOutput(0);
                antw.addInput();
                antw.setInputType(0,DatentabelleVerwalten.DataTypes.DECIMAL.toString());
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_io_output));
                break;
            }
            // Frequency, trigger, takter, starttimer, stoptimer and counter all keep the single
            // output and set its formula string to the constant's name.
            case frequency:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_io_frequency));
                antw.setOutputFormula(0, formula);
                break;
            }
            case trigger:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_io_trigger));
                antw.setOutputFormula(0, formula);
                break;
            }
            case takter:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_io_takter));
                antw.setOutputFormula(0, formula);
                break;
            }
            case starttimer:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_io_starttimer));
                antw.setOutputFormula(0, formula);
                break;
            }
            case stoptimer:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_io_stoptimer));
                antw.setOutputFormula(0, formula);
                break;
            }
            case counter:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_io_counter));
                antw.setOutputFormula(0, formula);
                break;
            }
        }

        return antw;
    }

    /**
     * Every linear block has exactly one DECIMAL input and one DECIMAL output. The switch only
     * chooses the picture, and all fourteen constants have a case.
     */
    private Block CreateBlock(LINEAR_BLOCK _formula){
        Block antw = new Block(_mycontext, Block.KIND.Linear);
        antw.addInput();
        antw.addOutput();
        antw.setInputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputFormulaObj(0, _formula);
        String formula = _formula.toString();

        antw.setName(_formula.toString());

        switch(_formula){
            case factor:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_linear_factor));
                break;
            }
            case sum:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_linear_sum));
                break;
            }
            case sinus:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_linear_sinus));
                break;
            }
            case cosinus:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_linear_cosinus));
                break;
            }
            case euler:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_linear_euler));
                break;
            }
            case sinhyp:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_linear_sinhyp));
                break;
            }
            case coshyp:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_linear_coshyp));
                break;
            }
            case exponent:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_linear_exponent));
                break;
            }
            case natlog:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_linear_natlog));
                break;
            }
            case tenlog:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_linear_tenlog));
                break;
            }
            case logarithm:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_linear_logarithm));
                break;
            }
            case power:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_linear_power));
                break;
            }
            case integral:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_linear_integral));
                break;
            }
            case differential:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_linear_differential));
                break;
            }
        }

        // Set after the switch for every constant, so e.g. LINEAR_BLOCK.power gives the formula
        // "power", the same string as the block name.
        antw.setOutputFormula(0, formula);

        return antw;
    }

    /**
     * Same port layout as the linear blocks: one DECIMAL input, one DECIMAL output, with the
     * constant as formula object. Only the KIND and the block_array_* drawable differ.
     */
    private Block CreateBlock(ARRAY_BLOCK _formula){
        Block antw = new Block(_mycontext, Block.KIND.Array);
        antw.addInput();
        antw.addOutput();
        antw.setInputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputFormulaObj(0, _formula);
        String formula = _formula.toString();

        antw.setName(_formula.toString());

        switch(_formula){
            case factor:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_array_factor));
                break;
            }
            case sum:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_array_sum));
                break;
            }
            case median1:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_array_median1));
                break;
            }
            case median2:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_array_median2));
                break;
            }
            case median3:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_array_median3));
                break;
            }
            case median4:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_array_median4));
                break;
            }
            case median5:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_array_median5));
                break;
            }
            case fft:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_array_fft));
                break;
            }
            case standard_deviation:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_array_standard_deviation));
                break;
            }
            case variance:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_array_variance));
                break;
            }
        }

        // The formula string is only the constant's name; median1 and median5 differ solely by
        // that text and the stored constant.
        antw.setOutputFormula(0, formula);

        return antw;
    }

    /**
     * Matrix blocks also get one DECIMAL input and output, even for constants such as multiply.
     * Any further ports would have to be added by callers of the returned Block.
     */
    private Block CreateBlock(MATRIX_BLOCK _formula){
        Block antw = new Block(_mycontext, Block.KIND.Matrix);
        antw.addInput();
        antw.addOutput();
        antw.setInputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputFormulaObj(0, _formula);
        String formula = _formula.toString();

        antw.setName(_formula.toString());

        switch(_formula){
            case factor:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_matrix_factor));
                break;
            }
            case sum:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_matrix_sum));
                break;
            }
            case pca:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_matrix_pca));
                break;
            }
            case kahl_scheuring:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_matrix_kahl_scheuring));
                break;
            }
            case gradient:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_matrix_gradient));
                break;
            }
            case eigenvalue:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_matrix_eigenvalue));
                break;
            }
            case determinante:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_matrix_determinante));
                break;
            }
            case inverse:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_matrix_inverse));
                break;
            }
            case multiply:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_matrix_multiply));
                break;
            }
        }

        // For example, MATRIX_BLOCK.sum and ARRAY_BLOCK.sum both end up with the formula string
        // "sum"; only the stored formula object and the KIND tell them apart.
        antw.setOutputFormula(0, formula);

        return antw;
    }

    /**
     * Vector blocks follow the same single-input, single-output DECIMAL layout; cross and distance
     * get no second input here.
     */
    private Block CreateBlock(VECTOR_BLOCK _formula){
        Block antw = new Block(_mycontext, Block.KIND.Vector);
        antw.addInput();
        antw.addOutput();
        antw.setInputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputFormulaObj(0, _formula);
        String formula = _formula.toString();

        antw.setName(_formula.toString());

        switch(_formula){
            case factor:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_vector_factor));
                break;
            }
            case sum:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_vector_sum));
                break;
            }
            case cross:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_vector_cross));
                break;
            }
            case product:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_vector_product));
                break;
            }
            case length:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_vector_length));
                break;
            }
            case distance:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_vector_distance));
                break;
            }
        }

        // Sets the output formula to the vector constant's name, e.g. "length".
        antw.setOutputFormula(0, formula);

        return antw;
    }

    /**
     * Logic blocks also use DECIMAL rather than a separate boolean type for both ports, including
     * the NOT case.
     */
    private Block CreateBlock(LOGICOP_BLOCK _formula){
        Block antw = new Block(_mycontext, Block.KIND.LogicOperation);
        antw.addInput();
        antw.addOutput();
        antw.setInputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputFormulaObj(0, _formula);
        String formula = _formula.toString();

        antw.setName(_formula.toString());

        switch(_formula){
            case AND:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_logicop_and));
                break;
            }
            case OR:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_logicop_or));
                break;
            }
            case XOR:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_logicop_xor));
                break;
            }
            case NOR:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_logicop_nor));
                break;
            }
            case NAND:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_logicop_nand));
                break;
            }
            case NOT:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_logicop_not));
                break;
            }
            case greater:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_logicop_greater));
                break;
            }
            case smaller:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_logicop_smaller));
                break;
            }
            case equal:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_logicop_equal));
                break;
            }
            case GreaterEqual:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_logicop_greaterequal));
                break;
            }
            case SmallerEqual:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_logicop_smallerequal));
                break;
            }
            case NotEqual:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_logicop_notequal));
                break;
            }
        }

        // The formula keeps the constant's exact case, e.g. "NotEqual", which differs from the
        // lowercase drawable name.
        antw.setOutputFormula(0, formula);

        return antw;
    }

    /**
     * Builds the same port layout as the other families but sets no drawable, so the Block keeps
     * whatever picture it has by default.
     */
    private Block CreateBlock(TRIGON_BLOCK _formula){
        Block antw = new Block(_mycontext, Block.KIND.Trigonometry);
        antw.addInput();
        antw.addOutput();
        antw.setInputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputFormulaObj(0, _formula);
        String formula = _formula.toString();

        antw.setName(_formula.toString());

        antw.setOutputFormula(0, formula);

        return antw;
    }

    /**
     * Produces Statistics-kind blocks but reuses the array drawables. A STATS median3 block
     * therefore looks the same as an ARRAY median3 block while having a different KIND and formula
     * object.
     */
    private Block CreateBlock(STATS_BLOCK _formula){
        Block antw = new Block(_mycontext, Block.KIND.Statistics);
        antw.addInput();
        antw.addOutput();
        antw.setInputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputFormulaObj(0, _formula);
        String formula = _formula.toString();

        antw.setName(_formula.toString());

        switch(_formula){
            case standard_deviation:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_array_standard_deviation));
                break;
            }
            case variance:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_array_variance));
                break;
            }
            case median1:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_array_median1));
                break;
            }
            case median2:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_array_median2));
                break;
            }
            case median3:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_array_median3));
                break;
            }
            case median4:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_array_median4));
                break;
            }
            case median5:{
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.block_array_median5));
                break;
            }
        }

        // Applied to all seven statistics constants after the drawable is chosen.
        antw.setOutputFormula(0, formula);

        return antw;
    }

    /**
     * With only one constant, every diagram block is identical apart from being a new instance. No
     * drawable is set here.
     */
    private Block CreateBlock(DIAGR_BLOCK _formula){
        Block antw = new Block(_mycontext, Block.KIND.Diagramm);
        antw.addInput();
        antw.addOutput();
        antw.setInputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputFormulaObj(0, _formula);
        String formula = _formula.toString();

        antw.setName(_formula.toString());

        antw.setOutputFormula(0, formula);

        return antw;
    }

    /**
     * The optimizer blocks get one DECIMAL input and one DECIMAL output and no drawable; the name
     * is the constant, e.g. "optimum_neural".
     */
    private Block CreateBlock(OTHERS _formula){
        Block antw = new Block(_mycontext, Block.KIND.Others);
        antw.addInput();
        antw.addOutput();
        antw.setInputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputFormulaObj(0, _formula);
        String formula = _formula.toString();

        antw.setName(_formula.toString());

        antw.setOutputFormula(0, formula);

        return antw;
    }

    /**
     * No formula object is stored here, only the formula text, so code that reads the formula
     * object gets nothing set by this method for Custom blocks.
     */
    private Block CreateBlock(String _formula){
        Block antw = new Block(_mycontext, Block.KIND.Custom);
        antw.addInput();
        antw.addOutput();
        antw.setInputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        // The formula is stored before the name is set. A null string is stored first and then
        // causes a NullPointerException at the toString() call below.
        antw.setOutputFormula(0, _formula);

        // For a String, toString() returns the same text, so the block's name is the whole formula
        // as given, e.g. "x*2".
        antw.setName(_formula.toString());

        return antw;
    }
}
