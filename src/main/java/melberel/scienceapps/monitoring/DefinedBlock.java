/*
 * Models one configurable block of the monitoring setup: a kind and sub kind fixed at
 * construction, plus ordered lists of inputs and outputs that callers add, remove, set and read by
 * index. Every add or remove and every indexed getter runs UpdateAll. UpdateAll renumbers IDs by
 * position, resets names to x0.. and y0.., and recomputes each output's value as a fresh
 * Ausfuehren action that execute builds from the block's kind and sub kind. The Context passed in
 * is kept for building those actions and, cast to an Activity, for loading a default icon. Input
 * and Output are plain holders for per-port data.
 */
package melberel.scienceapps.monitoring;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class DefinedBlock {
	
	/**
	 * Top-level category; may be null, in which case the name becomes "no name" and execute
	 * returns an action without a code.
	 */
	private KIND _kind;
	/**
	 * Expected to be the DefinedBloecke enum that matches _kind, e.g. SENSOR_BLOCK for
	 * KIND.Sensor. execute casts it to that type and throws ClassCastException on a mismatch.
	 */
	private Object _sub_kind;
	/**
	 * Set only by the four-argument constructor; it stays null otherwise and is only handed back
	 * by getSubSubKind.
	 */
	private Object _sub_sub_kind;
	/**
	 * Text form of _sub_kind, captured once at construction; nothing reassigns _sub_kind later, so
	 * the two stay in step.
	 */
	private String _sub_kind_str;
	
	private String _name;
	/**
	 * Defaults to 0; only setID changes it, and nothing here derives it from the lists.
	 */
	private int _id;
	private Drawable _drawable;
	private double _variable;
	/**
	 * A port's position in this list is its identity: UpdateIDs and UpdateNames assign IDs and
	 * names from the index.
	 */
	private ArrayList<Input> _eingaenge;
	private ArrayList<Output> _ausgaenge;
	
	/**
	 * Must be an Activity whenever getDrawable has to load the default icon, because it is cast
	 * there.
	 */
	private Context _mycontext;
	
	
	/**
	 * sub_kind must not be null, since its toString is called at once. The name starts as the enum
	 * constant's name, so KIND.Sensor gives "Sensor". Both lists start empty, so there are no
	 * outputs to calculate yet.
	 */
	public DefinedBlock(Context context, KIND art, Object sub_kind)
	{
		this._mycontext=context;
		this._kind=art;
		this._sub_kind=sub_kind;
		this._sub_kind_str=sub_kind.toString();
		this._eingaenge = new ArrayList<Input>();
		this._ausgaenge = new ArrayList<Output>();
		if(_kind==null)
			this.setName("no name");
		else
			this.setName(_kind.toString());
  	}
	/**
	 * Same as the three-argument form but also records a second-level sub kind; the same non-null
	 * rule applies to sub_kind.
	 */
	public DefinedBlock(Context context, KIND art, Object sub_kind, Object sub_sub_kind)
	{
		this._mycontext=context;
		this._kind=art;
		this._sub_kind=sub_kind;
		this._sub_kind_str=sub_kind.toString();
		this._sub_sub_kind=sub_sub_kind;
		this._eingaenge = new ArrayList<Input>();
		this._ausgaenge = new ArrayList<Output>();
		if(_kind==null)
			this.setName("no name");
		else
			this.setName(_kind.toString());
  	}
	
	// ****************************************************************************************************************************************
	private void UpdateAll()
	{
		// Order matters: IDs and names are reset from positions first, then every output value is
		// recomputed. Any ID, name or output value set through the setters is therefore replaced,
		// e.g. setInputName(0, "temp") followed by getInputName(0) returns "x0".
		UpdateIDs();
		UpdateNames();
		UpdateFormula();
		// CalculateAll overwrites each output's value with a new action object from execute.
		CalculateAll();
	}
	// ****************************************************************************************************************************************
	private void UpdateFormula()
	{
		
	}
	// ****************************************************************************************************************************************
	private void UpdateIDs()
	{
		// IDs become 0..size-1 in list order. For example, after index 1 is removed from three
		// inputs, the remaining two get IDs 0 and 1.
		int InpAnz=this._eingaenge.size();
		int OutAnz=this._ausgaenge.size();
		
		for(int i=0;i<InpAnz;i++)
			this._eingaenge.get(i).setID(i);
		for(int j=0;j<OutAnz;j++)
			this._ausgaenge.get(j).setID(j);
	}
	// ****************************************************************************************************************************************
	private void UpdateNames()
	{
		// Inputs are named x plus their index and outputs y plus theirs, so two inputs and one
		// output end up as x0, x1 and y0.
		int InpAnz=this._eingaenge.size();
		int OutAnz=this._ausgaenge.size();
		
		for(int i=0;i<InpAnz;i++)
			this._eingaenge.get(i).setName("x"+Integer.toString(i));
		
		for(int j=0;j<OutAnz;j++)
			this._ausgaenge.get(j).setName("y"+Integer.toString(j));
	}
	// ****************************************************************************************************************************************
	// setter
	// ****************************************************************************************************************************************
	public void addInput()
	{
		// A new port starts with an empty type, value 0.0 and, for outputs, empty formulas.
		// UpdateAll then gives it the next index as its ID and name.
		this._eingaenge.add(new Input());
		UpdateAll();
	}
	// ****************************************************************************************************************************************
	public void addOutput()
	{
		this._ausgaenge.add(new Output());
		UpdateAll();
	}
	// ****************************************************************************************************************************************
	public void removeInput(int index)
	{
		// ArrayList.remove shifts later entries down by one. An index outside 0..size-1 throws
		// IndexOutOfBoundsException before UpdateAll runs, leaving the list unchanged.
		this._eingaenge.remove(index);
		UpdateAll();
	}
	// ****************************************************************************************************************************************
	public void removeOutput(int index)
	{
		this._ausgaenge.remove(index);
		UpdateAll();
	}
	// ****************************************************************************************************************************************
	public void setInputId(int index, int id)
	{
		// Unlike add and remove, the setters do not run UpdateAll. The next indexed getter does,
		// and an ID or name set here is reset to its position-based value at that point.
		this._eingaenge.get(index).setID(id);
	}
	// ****************************************************************************************************************************************
	public void setInputName(int index, String name)
	{
		this._eingaenge.get(index).setName(name);
	}
	// ****************************************************************************************************************************************
	public void setInputType(int index, String type)
	{
		// Types are not touched by UpdateAll, so they survive later getter calls.
		this._eingaenge.get(index).setType(type);
	}
	// ****************************************************************************************************************************************
	public void setInputValue(int index, Object value_s)
	{
		// UpdateAll leaves input values alone, and execute does not read them.
		this._eingaenge.get(index).setValue(value_s);
	}
	// ****************************************************************************************************************************************
	public void setOutputId(int index, int id)
	{
		this._ausgaenge.get(index).setID(id);
	}
	// ****************************************************************************************************************************************
	public void setOutputName(int index, String name)
	{
		this._ausgaenge.get(index).setName(name);
	}
	// ****************************************************************************************************************************************
	public void setOutputType(int index, String type)
	{
		this._ausgaenge.get(index).setType(type);
	}
	// ****************************************************************************************************************************************
	public void setOutputFormula(int index, String formula)
	{
		this._ausgaenge.get(index).setFormula(formula);
	}
	// ****************************************************************************************************************************************
	public void setOutputFormulaObj(int index, Object formula)
	{
		// Stored as given; execute derives an output's action from the block's sub kind, not from
		// this object.
		this._ausgaenge.get(index).setFormulaObj(formula);
	}
	// ****************************************************************************************************************************************
	public void setOutputValue(int index, Object value_s)
	{
		// Kept only until the next getter call or add/remove, when CalculateAll replaces it with
		// the result of execute.
		this._ausgaenge.get(index).setValue(value_s);
	}
	// ****************************************************************************************************************************************
	public void setDrawable(Drawable draw)
	{
		this._drawable=draw;
	}
	// ****************************************************************************************************************************************
	public void setName(String name)
	{
		this._name=name;
	}
	// ****************************************************************************************************************************************
	public void setID(int id)
	{
		this._id=id;
	}
	// ****************************************************************************************************************************************
	//getter
	// ****************************************************************************************************************************************
	public int getInputId(int index)
	{
		// Each indexed getter first runs UpdateAll, so it reports position-based IDs and names and
		// freshly computed output values. An invalid index throws only after that work is done.
		UpdateAll();
		return this._eingaenge.get(index).getID();
	}
	// ****************************************************************************************************************************************
	public String getInputName(int index)
	{
		UpdateAll();
		return this._eingaenge.get(index).getName();
	}
	// ****************************************************************************************************************************************
	public String getInputType(int index)
	{
		UpdateAll();
		return this._eingaenge.get(index).getType();
	}
	// ****************************************************************************************************************************************
	public Object getInputValue(int index)
	{
		UpdateAll();
		return this._eingaenge.get(index).getValue();
	}
	// ****************************************************************************************************************************************
	public int getOutputId(int index)
	{
		UpdateAll();
		return this._ausgaenge.get(index).getID();
	}
	// ****************************************************************************************************************************************
	public String getOutputName(int index)
	{
		UpdateAll();
		return this._ausgaenge.get(index).getName();
	}
	// ****************************************************************************************************************************************
	public String getOutputType(int index)
	{
		UpdateAll();
		return this._ausgaenge.get(index).getType();
	}
	// ****************************************************************************************************************************************
	public String getOutputFormula(int index)
	{
		UpdateAll();
		return this._ausgaenge.get(index).getFormula();
	}
	// ****************************************************************************************************************************************
	public Object getOutputFormulaObject(int index)
	{
		UpdateAll();
		return this._ausgaenge.get(index).getFormulaObj();
	}
	// ****************************************************************************************************************************************
	public Object getOutputValue(int index)
	{
		// Returns the Ausfuehren action that UpdateAll has just stored, which is a new object on
		// each call.
		UpdateAll();
		return this._ausgaenge.get(index).getValue();
	}
	// ****************************************************************************************************************************************
	public KIND getKind()
	{
		return this._kind;
	}
	// ****************************************************************************************************************************************
	public String getSubKindStr()
	{
		return this._sub_kind_str;
	}
	// ****************************************************************************************************************************************
	public Object getSubKind()
	{
		return this._sub_kind;
	}
	// ****************************************************************************************************************************************
	public Object getSubSubKind()
	{
		return this._sub_sub_kind;
	}
	// ****************************************************************************************************************************************
	public Drawable getDrawable()
	{
		// The default icon is loaded once and cached in _drawable, so later calls return the same
		// Drawable object unless setDrawable replaces it.
		if(_drawable==null)
			_drawable=((Activity) this._mycontext).getResources().getDrawable(android.R.drawable.ic_menu_more);
		
		return this._drawable;
	}
	// ****************************************************************************************************************************************
	public String getName()
	{
		// Covers a null passed to setName; the constructors always set a non-null name.
		return (this._name==null? "no name":this._name);
	}
	// ****************************************************************************************************************************************
	public int getID()
	{
		return this._id;
	}
	// ****************************************************************************************************************************************
	public int getInputCount()
	{
		// The count getters skip UpdateAll, so they can be read without recomputing outputs.
		return this._eingaenge.size();
	}
	// ****************************************************************************************************************************************
	public int getOutputCount()
	{
		return this._ausgaenge.size();
	}
	// ****************************************************************************************************************************************
 	public enum KIND
	{
		/**
		 * Actuator, ActuatorSimple and Regulator have no branch in execute, so blocks of those
		 * kinds get actions without a code.
		 */
		Sensor, Alarm, Signal, SensorSimple, AlarmSimple, Actuator, ActuatorSimple, Regulator
	}
 	// ****************************************************************************************************************************************
 	private Object execute(int index)
 	{
 		// A new action is built on every call and bound to the block's Context. Its code depends
 		// only on _kind and _sub_kind, so every output of one block gets an equivalent action
 		// whatever its index.
 		Ausfuehren handlung=new Ausfuehren(this._mycontext);
		
		this._ausgaenge.get(index).getFormula();
		
		// A block without a KIND gets an action with no code set, as other unmatched kinds do.
		if(this.getKind()==null)
			return handlung;
		// The kind checks are separate ifs, but the constants are distinct, so at most one branch
		// sets a code.
		if(this.getKind().equals(KIND.Sensor))
		{
			// Each branch casts _sub_kind to the enum family of its kind and copies the matching
			// constant onto the action as its code. A constant not listed falls to default and
			// leaves the code unset.
			DefinedBloecke.SENSOR_BLOCK _formula_obj = (DefinedBloecke.SENSOR_BLOCK)this._sub_kind;
 			switch (_formula_obj)
	 		{
	 			case        php_mysql: handlung.setCode(DefinedBloecke.SENSOR_BLOCK.php_mysql);
	 			break;
	 			case    ip_port_stream: handlung.setCode(DefinedBloecke.SENSOR_BLOCK.ip_port_stream);
	 			break;
	 			case         bluetooth: handlung.setCode(DefinedBloecke.SENSOR_BLOCK.bluetooth);
	 			break;
	 			case     radio_antenna: handlung.setCode(DefinedBloecke.SENSOR_BLOCK.radio_antenna);
	 			break;
	 			case          head_set: handlung.setCode(DefinedBloecke.SENSOR_BLOCK.head_set);
	 			break;
	 			case          usb_port: handlung.setCode(DefinedBloecke.SENSOR_BLOCK.usb_port);
	 			break;
	 			case         hdmi_port: handlung.setCode(DefinedBloecke.SENSOR_BLOCK.hdmi_port);
	 			break;
	 			case        video_port: handlung.setCode(DefinedBloecke.SENSOR_BLOCK.video_port);
	 			break;
	 			case other_device_input: handlung.setCode(DefinedBloecke.SENSOR_BLOCK.other_device_input);
	 			break;
	 			default:
	 			break;
	 		}
		}
		if(this.getKind().equals(KIND.SensorSimple))
		{
			// The simple sensor family is handled only for php_mysql; any other constant leaves
			// the code unset.
			DefinedBloecke.SENSOR_BLOCK_SIMPLE _formula_obj = (DefinedBloecke.SENSOR_BLOCK_SIMPLE)this._sub_kind;
 			switch (_formula_obj)
	 		{
	 			case        php_mysql: handlung.setCode(DefinedBloecke.SENSOR_BLOCK_SIMPLE.php_mysql);
	 			break;
	 			default:
	 			break;
	 		}
		}
		if(this.getKind().equals(KIND.Alarm))
		{
			// Alarm blocks accept system and custom; a sub kind of another enum type throws
			// ClassCastException here.
			DefinedBloecke.ALARM_BLOCK _formula_obj = (DefinedBloecke.ALARM_BLOCK)this._sub_kind;
			switch (_formula_obj)
	 		{
	 			case system: handlung.setCode(DefinedBloecke.ALARM_BLOCK.system);
	 			break;
	 			case custom: handlung.setCode(DefinedBloecke.ALARM_BLOCK.custom);
	 			break;
	 			default:
	 			break;
	 		}
		}
		if(this.getKind().equals(KIND.AlarmSimple))
		{
			DefinedBloecke.ALARM_BLOCK_SIMPLE _formula_obj = (DefinedBloecke.ALARM_BLOCK_SIMPLE)this._sub_kind;
 			switch (_formula_obj)
	 		{
	 			case system: handlung.setCode(DefinedBloecke.ALARM_BLOCK_SIMPLE.system);
	 			break;
	 			default:
	 			break;
	 		}
		}
		if(this.getKind().equals(KIND.Signal))
		{
			// Signal sub kinds map one to one onto action codes, eleven in all.
			DefinedBloecke.SIGNAL_BLOCK _formula_obj = (DefinedBloecke.SIGNAL_BLOCK)this._sub_kind;
 			switch (_formula_obj)
	 		{
	 			case                        send_sms: handlung.setCode(DefinedBloecke.SIGNAL_BLOCK.send_sms);
	 			break;
	 			case                      phone_call: handlung.setCode(DefinedBloecke.SIGNAL_BLOCK.phone_call);
	 			break;
	 			case                       link_call: handlung.setCode(DefinedBloecke.SIGNAL_BLOCK.link_call);
	 			break;
	 			case                       ring_tone: handlung.setCode(DefinedBloecke.SIGNAL_BLOCK.ring_tone);
	 			break;
	 			case                        vibration: handlung.setCode(DefinedBloecke.SIGNAL_BLOCK.vibration);
	 			break;
	 			case   call_and_show_video_stream: handlung.setCode(DefinedBloecke.SIGNAL_BLOCK.call_and_show_video_stream);
	 			break;
	 			case   call_and_show_audio_stream: handlung.setCode(DefinedBloecke.SIGNAL_BLOCK.call_and_show_audio_stream);
	 			break;
	 			case                     change_color: handlung.setCode(DefinedBloecke.SIGNAL_BLOCK.change_color);
	 			break;
	 			case                             blink: handlung.setCode(DefinedBloecke.SIGNAL_BLOCK.blink);
	 			break;
	 			case                         start_app: handlung.setCode(DefinedBloecke.SIGNAL_BLOCK.start_app);
	 			break;
	 			case                        send_email: handlung.setCode(DefinedBloecke.SIGNAL_BLOCK.send_email);
	 			break;
	 			default:
	 			break;
	 		}
		}
		// Kinds with no branch reach this point with the action untouched.
		return handlung;
	}
 	// ****************************************************************************************************************************************
	public void setUp()
	{
	}
	// ****************************************************************************************************************************************
	public void CalculateAll()
	{
		// With no outputs the loop does nothing; inputs are never written here.
		int ausg_anz=this._ausgaenge.size();
		
		for (int g=0; g<ausg_anz; g++)
		{
			// The stored value is the action object itself, not a number computed from the inputs.
			this._ausgaenge.get(g).setValue(execute(g));
		}
	}// ****************************************************************************************************************************************
	/**
	 * Holds one input port's data. Every field starts at a neutral default, and the value is a
	 * boxed Double 0.0.
	 */
	private class Input
	{
		private String _name="";
		private int _id=0;
		private String _type="";
		private Object _wert=0d;
		
		public Input()
		{
		}
		public int getID()
		{
			return this._id;
		}
		public String getName()
		{
			return this._name;
		}
		public String getType()
		{
			return this._type;
		}
		public Object getValue()
		{
			return this._wert;
		}
		public void setID(int id)
		{
			this._id=id;
		}
		public void setName(String name)
		{
			this._name=name;
		}
		public void setType(String type)
		{
			this._type=type;
		}
		public void setValue(Object value_s)
		{
			this._wert=value_s;
		}
	}// ****************************************************************************************************************************************
	/**
	 * Like Input, but it also carries a formula string and a formula object, both starting as
	 * empty strings.
	 */
	private class Output
	{
		private String _name="";
		private int _id=0;
		private String _type="";
		private Object _wert=0d;
		private String _formula="";
		/**
		 * Declared as Object but initialised to an empty string, so getFormulaObj returns "" until
		 * setFormulaObj is called.
		 */
		private Object _formula_obj="";
		
		public Output()
		{
		}
		public int getID()
		{
			return this._id;
		}
		public String getName()
		{
			return this._name;
		}
		public String getType()
		{
			return this._type;
		}
		public String getFormula()
		{
			return this._formula;
		}
		public Object getFormulaObj()
		{
			return this._formula_obj;
		}
		public Object getValue()
		{
			return this._wert;
		}
		public void setID(int id)
		{
			this._id=id;
		}
		public void setName(String name)
		{
			this._name=name;
		}
		public void setType(String type)
		{
			this._type=type;
		}
		public void setFormula(String formula)
		{
			this._formula=formula;
		}
		public void setFormulaObj(Object formula)
		{
			this._formula_obj=formula;
		}
		public void setValue(Object value_s)
		{
			this._wert=value_s;
		}
	}// ****************************************************************************************************************************************
}
