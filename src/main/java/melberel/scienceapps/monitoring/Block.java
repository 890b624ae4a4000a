/*
 * Models one node of a calculation graph: a block of a given KIND with numbered inputs and
 * outputs, each holding a value and a type string, plus a formula on each output. Callers add or
 * remove ports, store values on inputs, then call CalculateAll, which runs Calculate for each
 * output index and writes the result back onto that output. Calculate picks the computation from
 * the block's kind and from the enum constant stored as that output's formula object, reading
 * input 0 and the block parameter _variable. Adding, removing and every indexed getter first
 * renumber all ports, so list positions become the IDs and names callers see.
 */
package melberel.scienceapps.monitoring;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import melberel.scienceapps.monitoring.Bloecke.*;

import java.util.ArrayList;

public class Block{
    
    //-------------------------------- Kategorien von Bloecken. --------------------------------
    public enum KIND{
        /**
         * The constructor uses the constant's toString as the block's starting name, so a block
         * created with Linear is named "Linear" until setName is called.
         */
        IO,
        Custom,
        Linear,
        Array,
        Matrix,
        Vector,
        LogicOperation,
        Trigonometry,
        Statistics,
        Diagramm,
        Others,
    };
    //-------------------------------- Kategorien von Bloecken. End --------------------------------
    
    //-------------------------------- Klasse Input. --------------------------------
    private class Input {
        private String 		  _name	  = "";
        private int    		  _id	  = 0;
        private String        _type   = "";
        /**
         * Holds whatever Calculate casts it to: a Double for Linear blocks or an ArrayList<Double>
         * for Array blocks. The initial 0.0 is autoboxed to a Double.
         */
        private Object        _wert   = 0.0;
        
        public Input(){
        }
        public int getID(){
            return _id;
        }
        public String getName(){
            return _name;
        }
        public String getType(){
            return _type;
        }
        public Object getValue(){
            return _wert;
        }
        public void setID(int id){
            _id = id;
        }
        public void setName(String name){
            _name = name;
        }
        public void setType(String type){
            _type = type;
        }
        public void setValue(Object value_s){
            _wert = value_s;
        }
    }
    //-------------------------------- Klasse Input. End --------------------------------
    
    //-------------------------------- Klasse Output. --------------------------------
    public class Output{
        private String 		  _name	  		= "";
        private int    		  _id	  		= 0;
        private String        _type   		= "";
        private Object        _wert   		= 0.0;
        private String        _formula		= "";
        /**
         * Calculate casts this to the enum type that matches the block's kind (LINEAR_BLOCK,
         * ARRAY_BLOCK and so on) and switches on it to choose the computation. The plain string
         * _formula is not read there.
         */
        private Object        _formula_obj  = "";
        
        public int getID(){
            return _id;
        }
        public String getName(){
            return _name;
        }
        public String getType(){
            return _type;
        }
        public String getFormula(){
            return _formula;
        }
        public Object getFormulaObj(){
            return _formula_obj;
        }
        public Object getValue(){
            return _wert;
        }
        public void setID(int id){
            _id = id;
        }
        public void setName(String name){
            _name = name;
        }
        public void setType(String type){
            _type = type;
        }
        public void setFormula(String formula){
            _formula = formula;
        }
        public void setFormulaObj(Object formula){
            _formula_obj = formula;
        }
        public void setValue(Object value_s){
            _wert = value_s;
        }
    }
    //-------------------------------- Klasse Output. End --------------------------------
    
    //-------------------------------- Instanz-Variable. --------------------------------
    private Drawable 			 _drawable;
    private KIND                 _kind;
    private Context 			 _mycontext; 
    private String 				 _name;
    private int 				 _id;
    /**
     * Parameter of the Linear formulas: it is the multiplier for factor, the exponent for
     * exponent, the base for power and logarithm, and the rate for euler.
     */
    private double               _variable;
    /**
     * A port's position in these lists is its index for every setter and getter, and after
     * UpdateAll it is also its ID.
     */
    private ArrayList<Input>  	 _eingaenge;
    private ArrayList<Output>  	 _ausgaenge;
    //-------------------------------- Instanz-Variable. --------------------------------
    
    //_________________________________________________________________________________________________________________________________________________________
                                                                                 // Konstruktoren 
    public Block(Context context, KIND art){
        _mycontext	       = context;
        _kind              = art;
        _eingaenge         = new ArrayList<Input> ();
        _ausgaenge         = new ArrayList<Output>();
        // With no kind given, the block is named "no name", the same fallback getName uses.
        if(_kind == null){
            this.setName("no name");
        }else{
            this.setName(_kind.toString());
        }
    }
    //_________________________________________________________________________________________________________________________________________________________
                                                                                 // Methoden
    
    private void UpdateAll(){
        // Recomputes IDs and names from list positions. Any ID or name set through the indexed
        // setters is overwritten on the next call.
        UpdateIDs();
        UpdateNames();
        UpdateFormulas();
    }
    private void UpdateFormulas(){
    
    }
    /**
     * After inputs at positions 0, 1 and 2 lose position 1, the two that remain get IDs 0 and 1,
     * so IDs stay dense and match indices.
     */
    private void UpdateIDs(){
        int InpAnz = _eingaenge.size();
        int OutAnz = _ausgaenge.size();
        for(int i=0; i<InpAnz; i++){
            _eingaenge.get(i).setID(i);
        }
        for(int j=0; j<OutAnz; j++){
            _ausgaenge.get(j).setID(j);
        }
    }
    /**
     * Inputs are named x0, x1, … and outputs y0, y1, … from their positions, so a third input
     * becomes "x2".
     */
    private void UpdateNames(){
        int InpAnz = _eingaenge.size();
        int OutAnz = _ausgaenge.size();
        for(int i=0; i<InpAnz; i++){
            _eingaenge.get(i).setName("x"+Integer.toString(i));
        }
        for(int j=0; j<OutAnz; j++){
            _ausgaenge.get(j).setName("y"+Integer.toString(j));
        }
    }
    
    /**
     * The new port goes to the end of the list and at once gets the next ID and name, for example
     * ID 2 and "x2" when two inputs already exist.
     */
    public void addInput(){
        _eingaenge.add(new Input());
        UpdateAll();
    }
    public void addOutput(){
        _ausgaenge.add(new Output());
        UpdateAll();
    }
    /**
     * ArrayList.remove throws IndexOutOfBoundsException for an index outside 0 to count−1. Later
     * ports shift down one place and are renumbered.
     */
    public void removeInput(int index){
        _eingaenge.remove(index);
        UpdateAll();
    }
    public void removeOutput(int index){
        _ausgaenge.remove(index);
        UpdateAll();
    }

    
    /**
     * Indexed setters change the port directly and do not renumber. An ID or name written here
     * lasts only until the next add, remove or getter call triggers UpdateAll.
     */
    public void setInputId(int index, int id){ 
         _eingaenge.get(index).setID(id);
    }
    public void setInputName(int index, String name){
         _eingaenge.get(index).setName(name);
    }
    public void setInputType(int index, String type){
         _eingaenge.get(index).setType(type);
    }
    public void setInputValue(int index, Object value_s){
         _eingaenge.get(index).setValue(value_s);
    }
    
    public void setOutputId(int index, int id){ 
         _ausgaenge.get(index).setID(id);
    }
    public void setOutputName(int index,String name){
         _ausgaenge.get(index).setName(name);
    }
    public void setOutputType(int index,String type){
         _ausgaenge.get(index).setType(type);
    }
    public void setOutputFormula(int index,String formula){
         _ausgaenge.get(index).setFormula(formula);
    }
    public void setOutputFormulaObj(int index,Object formula){
         _ausgaenge.get(index).setFormulaObj(formula);
    }
    public void setOutputValue(int index, Object value_s){
         _ausgaenge.get(index).setValue(value_s);
    }
    public void setDrawable(Drawable draw){
        _drawable = draw;
    }
    public void setName(String name){
        _name = name;
    }
    public void setID(int id){
        _id = id;
    }
    
    /**
     * Each getter runs UpdateAll first, so getInputId(i) always returns i and getInputName(i)
     * returns "x" plus i.
     */
    public int getInputId(int index){ 
        UpdateAll();
        return _eingaenge.get(index).getID(); 
    }
    public String getInputName(int index){
        UpdateAll();
        return _eingaenge.get(index).getName(); 
    }
    public String getInputType(int index){ 
        UpdateAll();
        return _eingaenge.get(index).getType(); 
    }
    public Object getInputValue(int index){
        UpdateAll();
        return _eingaenge.get(index).getValue();
    }
    
    public int getOutputId(int index){
        UpdateAll();
        return _ausgaenge.get(index).getID(); 
    }
    public String getOutputName(int index){
        UpdateAll();
        return _ausgaenge.get(index).getName(); 
    }
    public String getOutputType(int index){
        UpdateAll();
        return _ausgaenge.get(index).getType();
    }
    public String getOutputFormula(int index){
        UpdateAll();
        return _ausgaenge.get(index).getFormula();
    }
    public Object getOutputFormulaObject(int index){
        UpdateAll();
        return _ausgaenge.get(index).getFormulaObj();
    }
    public Object getOutputValue(int index){
        UpdateAll();
        return _ausgaenge.get(index).getValue();
    }
    public KIND getKind(){
        return _kind;
    }
    public Drawable getDrawable(){
        // Loads the platform's ic_menu_more icon on first use and caches it. This requires the
        // Context passed to the constructor to be an Activity.
        if(_drawable == null){
        	_drawable = ((Activity)_mycontext).getResources().getDrawable(android.R.drawable.ic_menu_more);
        } 
        return _drawable;
    }
    public String getName(){
        // Falls back to "no name" when setName was given null.
        return (_name==null)? "no name" : _name;
    }
    public int getID(){
        return _id;
    }
    public int getInputCount(){
        return _eingaenge.size();
    }
    public int getOutputCount(){
        return _ausgaenge.size();
    }
    
    /**
     * Computes one output from input 0, _variable and, for integral and differential, output 0's
     * stored value. Each kind check is a separate if, but only the branch for the block's single
     * kind runs.
     */
    private Object Calculate(int index){
    	Number ergebnis = 0;
    	
    	String form = _ausgaenge.get(index).getFormula();
    	
    	if(getKind().equals(KIND.Custom)){
    		
    	}
    	// In the Linear cases input 0 must hold a Double. Example for logarithm: with input 8 and
    	// _variable 2, log10(8)/log10(2) = 0.903/0.301 = 3.
    	if(getKind().equals(KIND.Linear)){
    		LINEAR_BLOCK formula = (LINEAR_BLOCK) _ausgaenge.get(index).getFormulaObj();
    		switch(formula){
				case factor:
					ergebnis = (Double) (_variable * (Double)_eingaenge.get(0).getValue());
					break;
				case sum:
					ergebnis = (Double)_eingaenge.get(0).getValue() + (Double)_eingaenge.get(0).getValue();
					break;
				case sinus:
					ergebnis = Math.sin((Double)_eingaenge.get(0).getValue());
					break;
				case cosinus:
					ergebnis = Math.cos((Double)_eingaenge.get(0).getValue());
					break;
				case euler:
					ergebnis = Math.exp((Double)_eingaenge.get(0).getValue() * (Double)_variable);
					break;
				case sinhyp:
					ergebnis = Math.sinh((Double)_eingaenge.get(0).getValue());
					break;
				case coshyp:
					ergebnis = Math.cosh((Double)_eingaenge.get(0).getValue());
					break;
				case exponent:
					ergebnis = Math.pow((Double)_eingaenge.get(0).getValue(), (Double)_variable);
					break;
				case natlog:
					ergebnis = Math.log((Double)_eingaenge.get(0).getValue());
					break;
				case tenlog:
					ergebnis = Math.log10((Double)_eingaenge.get(0).getValue());
					break;
				case logarithm:
					ergebnis = Math.log10((Double)_eingaenge.get(0).getValue()) / Math.log10((Double)_variable);
					break;
				case power:
					ergebnis = Math.pow((Double)_variable, (Double)_eingaenge.get(0).getValue());
					break;
				case integral:
					// Reads output 0's stored value. When index is 0 this is the value from the
					// previous CalculateAll, which makes the output a running total of successive
					// inputs.
					ergebnis = (Double)_ausgaenge.get(0).getValue() + (Double)_eingaenge.get(0).getValue();
					break;
				case differential:
					// Like integral, this subtracts output 0's value as it stood before this
					// output was written.
					ergebnis = (Double)_eingaenge.get(0).getValue() - (Double)_ausgaenge.get(0).getValue();
					break;
    		}
    	}
    	// In the Array cases input 0 must hold an ArrayList<Double>, and the list is cast again on
    	// every access.
    	if(getKind().equals(KIND.Array)){
    		ARRAY_BLOCK formula = (ARRAY_BLOCK) _ausgaenge.get(index).getFormulaObj();
    		switch(formula){
		    	// An empty list leaves sum at 0.0 and factor at 1.0.
		    	case sum:		    		
		    		ergebnis = 0.0;
		    		int anz = ((ArrayList<Double>)_eingaenge.get(0).getValue()).size();
		    		for(int k=0; k<anz; k++){
		    			ergebnis = (Double)ergebnis + ((ArrayList<Double>)_eingaenge.get(0).getValue()).get(k);
		    		}		    		
		    		break;
		    	case factor:
		    		ergebnis = 1.0;
		    		anz = ((ArrayList<Double>)_eingaenge.get(0).getValue()).size();
		    		for(int k=0; k<anz; k++){
		    			ergebnis = (Double)ergebnis * ((ArrayList<Double>)_eingaenge.get(0).getValue()).get(k);
		    		}	
		    		break;
		    	// Arithmetic mean. An empty list gives 0.0/0, which is NaN.
		    	case median1:
		    		ergebnis = 0.0;
		    		anz = ((ArrayList<Double>)_eingaenge.get(0).getValue()).size();
		    		for(int k=0; k<anz; k++){
		    			ergebnis = (Double)ergebnis + ((ArrayList<Double>)_eingaenge.get(0).getValue()).get(k);
		    		}	
		    		ergebnis = (Double)ergebnis / anz;
		    		break;
		    	// Geometric mean, the anz-th root of the product. For [2, 8] the product is 16 and
		    	// 16^(1/2) = 4.
		    	case median2:
		    		ergebnis = 1.0;
		    		anz = ((ArrayList<Double>)_eingaenge.get(0).getValue()).size();
		    		for(int k=0; k<anz; k++){
		    			ergebnis = (Double)ergebnis * ((ArrayList<Double>)_eingaenge.get(0).getValue()).get(k);
		    		}	
		    		ergebnis = Math.pow((Double)ergebnis, 1d/anz);
		    		break;
		    	// Harmonic mean, the count divided by the sum of reciprocals. For [1, 4, 4] the
		    	// sum is 1 + 0.25 + 0.25 = 1.5, and 3/1.5 = 2.
		    	case median3:
		    		ergebnis = 0.0;
		    		anz = ((ArrayList<Double>)_eingaenge.get(0).getValue()).size();
		    		for(int k=0; k<anz; k++){
		    			ergebnis = (Double)ergebnis + ( 1d / ((ArrayList<Double>)_eingaenge.get(0).getValue()).get(k));
		    		}	
		    		ergebnis = anz / (Double)ergebnis;
		    		break;
		    	// Quadratic mean, the square root of the mean of squares. For [1, 7] it is
		    	// sqrt(50/2) = 5.
		    	case median4:
		    		ergebnis = 0.0;
		    		anz = ((ArrayList<Double>)_eingaenge.get(0).getValue()).size();
		    		for(int k=0; k<anz; k++){
		    			ergebnis = (Double)ergebnis + Math.pow((((ArrayList<Double>)_eingaenge.get(0).getValue()).get(k)), 2);
		    		}	
		    		ergebnis = Math.sqrt((Double)ergebnis/ anz);
		    		break;
		    	// Cubic mean, the cube root of the mean of cubes. For [0, 2] it is cbrt(8/2),
		    	// about 1.587.
		    	case median5:
		    		ergebnis = 0.0;
		    		anz = ((ArrayList<Double>)_eingaenge.get(0).getValue()).size();
		    		for(int k=0; k<anz; k++){
		    			ergebnis = (Double)ergebnis + Math.pow((((ArrayList<Double>)_eingaenge.get(0).getValue()).get(k)), 3);
		    		}	
		    		ergebnis = Math.cbrt((Double)ergebnis / anz);
		    		break;
		    	// Population standard deviation: one pass finds the mean, a second sums squared
		    	// deviations, and the sum is divided by anz rather than anz−1. For [2, 4, 4, 4, 5,
		    	// 5, 7, 9] the mean is 5, the squared deviations sum to 32, 32/8 = 4 and the
		    	// square root is 2.
		    	case standard_deviation:
		    		double mittelwert = 0.0;
		    		anz = ((ArrayList<Double>)_eingaenge.get(0).getValue()).size();
		    		for(int k=0; k<anz; k++){
		    			mittelwert = mittelwert + ((ArrayList<Double>)_eingaenge.get(0).getValue()).get(k);
		    		}
		    		mittelwert = mittelwert / anz;
		    		ergebnis = 0.0;
		    		for(int m=0; m<anz; m++){
		    			ergebnis = (Double)ergebnis + Math.pow(((ArrayList<Double>)_eingaenge.get(0).getValue()).get(m) - mittelwert , 2);
		    		}
		    		Double ergebnis1 = (Double)ergebnis / anz;
		    		ergebnis = Math.sqrt((Double) ergebnis1);
		    		break;
		    	// Repeats the two passes of standard_deviation without the square root, so the
		    	// same eight values give 4.
		    	case variance:
		    		mittelwert = 0.0;
		    		anz = ((ArrayList<Double>)_eingaenge.get(0).getValue()).size();
		    		for(int k=0; k<anz; k++){
		    			mittelwert = mittelwert + ((ArrayList<Double>)_eingaenge.get(0).getValue()).get(k);
		    		}
		    		mittelwert = mittelwert / anz;
		    		ergebnis = 0.0;
		    		for(int m=0; m<anz; m++){
		    			ergebnis = (Double) ergebnis + Math.pow(((ArrayList<Double>)_eingaenge.get(0).getValue()).get(m) - mittelwert , 2);
		    		}
		    		ergebnis = (Double)ergebnis / anz;
		    		break;
    		}
    	}
    	if(getKind().equals(KIND.Matrix)){
    		MATRIX_BLOCK formula = (MATRIX_BLOCK) _ausgaenge.get(index).getFormulaObj();
    		switch(formula){

    		}
    	}
    	if(getKind().equals(KIND.Vector)){
    		VECTOR_BLOCK formula = (VECTOR_BLOCK) _ausgaenge.get(index).getFormulaObj();
    		switch(formula){

    		}
    	}
    	if(getKind().equals(KIND.LogicOperation)){
    		LOGICOP_BLOCK formula = (LOGICOP_BLOCK) _ausgaenge.get(index).getFormulaObj();
    		switch(formula){

    		}
    	}
    	if(getKind().equals(KIND.Trigonometry)){
    		TRIGON_BLOCK formula = (TRIGON_BLOCK) _ausgaenge.get(index).getFormulaObj();
    		switch(formula){

    		}
    	}
    	if(getKind().equals(KIND.Statistics)){
    		STATS_BLOCK formula = (STATS_BLOCK) _ausgaenge.get(index).getFormulaObj();
    		switch(formula){

    		}
    	}
    	if(getKind().equals(KIND.Diagramm)){
    		DIAGR_BLOCK formula = (DIAGR_BLOCK) _ausgaenge.get(index).getFormulaObj();
    		switch(formula){

    		}
    	}
    	if(getKind().equals(KIND.Others)){
    		OTHERS formula = (OTHERS) _ausgaenge.get(index).getFormulaObj();
    		switch(formula){

    		}
    	}
    	
    	// If no case assigned a result, the initial Integer 0 is returned rather than a Double.
    	return ergebnis;
    }
    
    public void setUp(){
        
    }
    
    /**
     * Outputs are computed in index order and stored at once, so output 0 is already updated when
     * a later output's integral or differential reads it in the same pass.
     */
    public void CalculateAll(){
    	int ausg_anz = _ausgaenge.size();
    	for(int g=0; g<ausg_anz; g++){
    		_ausgaenge.get(g).setValue(Calculate(g));
    	}
    }
    
}
