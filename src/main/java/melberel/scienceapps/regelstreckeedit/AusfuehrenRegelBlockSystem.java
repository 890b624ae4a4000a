/*
 * Runs a PID regulator on two `java.util.Timer` threads. `DatenUebernehmen` keeps the content list
 * as parameters and picks the block type from its element 0. `Activate(true)` starts a trigger
 * task every 10 ms that watches the enabled flag: on a change to true, `startFlash` starts a
 * second 10 ms task that recomputes the output from the newest incoming value, and on a change to
 * false, `stopFlash` cancels it. Both tasks raise one shared tick counter. When it reaches
 * `ZAEHLER_MAX`, `EndAll` sets a flag that makes each task cancel itself on its next run.
 */
package melberel.scienceapps.regelstreckeedit;

import android.content.Context;

import melberel.scienceapps.controlling.ControlSystemContent;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.monitoring.Bloecke;
import melberel.scienceapps.monitoring.DefinedBlock;
import melberel.scienceapps.monitoring.DefinedBloecke;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AusfuehrenRegelBlockSystem
{
	/**
	 * Block type taken from element 0 of the content list; only PID yields an output in
	 * `CallCheckCondition`, other types give an empty string.
	 */
	private DefinedBloecke.REGULATOR_BLOCK _selected_block;
	/**
	 * Whole content list from `DatenUebernehmen`: element 0 is the type name, and
	 * `CallCheckCondition` reads indices 1 to 5 as strings.
	 */
	private ArrayList<Object> _parameters = new ArrayList<Object>();
	/**
	 * Weight for the error sum and divisor for the slope, applied once per new reading rather than
	 * once per timer tick.
	 */
	private Double delta_time = 0.001;
	public static final int DEFAULT_DURATION = 10;
	/**
	 * All readings as strings in arrival order; its size tells `CallCheckCondition` whether a
	 * reading is new.
	 */
	private ArrayList<String> incoming_values = new ArrayList<String>();
	public static final int ZAEHLER_MAX = 3000;
	private long _last_update = 0;
	private String outgoing_value = "";
	private MyTimerTask mtask = new MyTimerTask();
	private Timer t = null;
	/**
	 * Volatile because callers set it while the trigger timer thread reads it.
	 */
	private volatile boolean _ausloeser_now = false;
	/**
	 * Value of `_ausloeser_now` seen on the previous trigger tick, so flashing starts or stops
	 * only when the flag changes.
	 */
	private boolean _ausloeser_before = false;
	public volatile boolean flash_gestartet = false;
	private boolean _end_all = false;
	public DefinedBlock PresentingBlock;
	/**
	 * Ticks of both timer tasks added together, so `ZAEHLER_MAX` limits their combined runs.
	 */
	public volatile long _ueber_macht_zaehler = 0;
	private int _timer_zaehler_eins_provisorisch = 0;
	private int _timer_zaehler_zwei_provisorisch = 0;
	private MyTimerTaskForTrigger mtask_ausloeser;
	private Timer t_ausloeser;
	private Context _mycontext;
	/**
	 * PID state: running error sum, previous error (null until the first reading so the first
	 * slope is 0), current slope, and the number of readings already folded in.
	 */
	private double _fehler_summe = 0;
	private Double _fehler_vorher = null;
	private double _fehler_steigung = 0;
	private int _werte_gerechnet = 0;

	public AusfuehrenRegelBlockSystem()
	{

	}

	/**
	 * `_mycontext` must be set before `DatenUebernehmen`, because `setSelectedRegulatorBlock`
	 * passes it to `DefinedBlock`.
	 */
	public AusfuehrenRegelBlockSystem(Context context, ControlSystemContent data)
	{
		_mycontext = context;
		DatenUebernehmen(data);
	}

	public void setDeltaTime(Double val)
	{
		delta_time = val;
	}

	/**
	 * Values are only appended, never removed; the computation reads the last one, the newest.
	 */
	public void insertNewParameterValues(ArrayList<String> values)
	{
		for(String rein : values)
			incoming_values.add(rein);
	}

	/**
	 * Synchronized on the instance, the same lock `CallCheckCondition` and the tick methods hold.
	 */
	public synchronized void SetIncomingValue(ArrayList<String> incoming)
	{
		for(String rein : incoming)
			incoming_values.add(rein);
	}

	private ArrayList<String> GetIncomingValue()
	{
		return incoming_values;
	}

	private void SetOutGoingValue(String val)
	{
		outgoing_value = val;
	}

	public String GetOutGoingValue()
	{
		return outgoing_value;
	}

	private boolean getBoolean(String str)
	{
		boolean result = true;
		String to_check = str.toLowerCase();

		try
		{
			if(Double.valueOf(to_check).equals((double) 1))
				return result;

			if(Double.valueOf(to_check).equals((double) 0))
				return false;
		}

		catch (NullPointerException e0)
		{}

		catch (NumberFormatException e0)
		{}

		catch(Exception e0)
		{}

		if(to_check.equals("true"))
			return true;
		else
			return false;
	}

	/**
	 * Parameter layout: 1 = P, 2 = I, 3 = D, 4 = reference, 5 = sign flag. The output is P times
	 * the error, plus I times its sum over the readings, plus D times its slope. Any parse error or
	 * missing index is swallowed and leaves the previous output.
	 */
	private synchronized void CallCheckCondition()
	{
		try
		{
			DefinedBloecke.REGULATOR_BLOCK the_bl = getSelectedRegulatorBlock();
			String antw = "";

			switch(the_bl)
			{
				case PID:

					Double proprt = Double.valueOf((String)getParameters().get(1));
					Double integr = Double.valueOf((String)getParameters().get(2));
					Double differ = Double.valueOf((String)getParameters().get(3));

					Double fehler;
					// `Boolean.valueOf` is true only for "true" in any case; reference 5, reading
					// 3 gives error 2 with the flag set and 8 otherwise.
					if(Boolean.valueOf((String) getParameters().get(5)))
						fehler = Double.valueOf((String)getParameters().get(4)) - Double.valueOf((String)GetIncomingValue().get(GetIncomingValue().size() - 1));
					else
						fehler = Double.valueOf((String)getParameters().get(4)) + Double.valueOf((String)GetIncomingValue().get(GetIncomingValue().size() - 1));

					// Each new reading adds its error times delta_time, the time since the last
					// reading, to the sum, and gives the error's slope against the one before.
					if(GetIncomingValue().size() != _werte_gerechnet)
					{
						_werte_gerechnet = GetIncomingValue().size();
						_fehler_summe += fehler * delta_time;
						_fehler_steigung = (_fehler_vorher == null) ? 0 : (fehler - _fehler_vorher) / delta_time;
						_fehler_vorher = fehler;
					}

					// Example with P=I=D=1 and `delta_time` 0.001: first error 2 gives sum 0.002,
					// slope 0, output 2.002; next error 1 gives sum 0.003, slope -1000, output
					// -998.997.
					antw = Double.toString(proprt * fehler + integr * _fehler_summe + differ * _fehler_steigung);

					break;

				default:

					break;
			}

			SetOutGoingValue(antw);
		}

		catch (NullPointerException e0)
		{}

		catch(Exception e1)
		{}
	}

	/**
	 * Tick of the trigger task.
	 */
	private synchronized void TimerEins()
	{
		_timer_zaehler_eins_provisorisch++;
		int i = _timer_zaehler_eins_provisorisch % 10;
		_ueber_macht_zaehler++;

		// The counter is shared with `TimerZwei`, so either task can trip the limit.
		if(_ueber_macht_zaehler >= ZAEHLER_MAX)
			EndAll();
	}

	private synchronized void TimerZwei()
	{
		_timer_zaehler_zwei_provisorisch++;
		int i = _timer_zaehler_zwei_provisorisch % 10;
		_ueber_macht_zaehler++;

		if(_ueber_macht_zaehler >= ZAEHLER_MAX)
			EndAll();
	}

	/**
	 * The timers are not cancelled here; each task checks `_end_all` at the end of its next run
	 * and cancels itself.
	 */
	public void EndAll()
	{
		_ausloeser_now = false;
		_end_all = true;
	}

	public void setSelectedRegulatorBlock(DefinedBloecke.REGULATOR_BLOCK blk)
	{
		_selected_block = blk;
		PresentingBlock = new DefinedBlock(_mycontext, DefinedBlock.KIND.Regulator, DefinedBloecke.REGULATOR_BLOCK.PID, getSelectedRegulatorBlock());
	}

	public DefinedBloecke.REGULATOR_BLOCK getSelectedRegulatorBlock()
	{
		return _selected_block;
	}

	private void setParameters(ArrayList<Object> vals)
	{
		_parameters = vals;
	}

	private ArrayList<Object> getParameters()
	{
		return _parameters;
	}

	public void setEnabledTrigger(boolean val)
	{
		_ausloeser_now = val;
	}

	public boolean getEnabled()
	{
		return _ausloeser_now;
	}

	/**
	 * `start` true always discards any running trigger and builds a fresh one; false stops it;
	 * false with no trigger does nothing.
	 */
	public void Activate(boolean start)
	{
		if(mtask_ausloeser != null)
		{
			if(start)
			{
				mtask_ausloeser.cancel();
				t_ausloeser.cancel();
				t_ausloeser.purge();
				StartAusloeser();
			}

			else
				StopAusloeser();
		}

		else if(start)
			StartAusloeser();
	}

	private void StopAusloeser()
	{
		if(t_ausloeser != null)
		{
			t_ausloeser.cancel();
			t_ausloeser.purge();
		}

		if(mtask_ausloeser != null)
			mtask_ausloeser.cancel();

		mtask_ausloeser = null;
		t_ausloeser = null;
	}

	/**
	 * The task runs once on the caller's thread and is then scheduled with delay 0, so two ticks
	 * come almost at once before the 10 ms rhythm.
	 */
	private void StartAusloeser()
	{
		mtask_ausloeser = new MyTimerTaskForTrigger();
		t_ausloeser = new Timer();

		mtask_ausloeser.run();
		t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0, 10);
	}

	public void DatenUebernehmen(ControlSystemContent _the_datas)
	{
		// `Enum.valueOf` throws `IllegalArgumentException` if element 0 is no `REGULATOR_BLOCK`
		// name.
		switch(DefinedBloecke.REGULATOR_BLOCK.valueOf((String)_the_datas._regulator_contents.get(0)))
		{
			case  PID:
				setParameters(_the_datas._regulator_contents);

				break;

			// Other types leave the previous parameter list in place.
			default:

				break;
		}

		setSelectedRegulatorBlock(DefinedBloecke.REGULATOR_BLOCK.valueOf((String)_the_datas._regulator_contents.get(0)));
	}

	private void setLast(long val)
	{
		_last_update = val;
	}

	public long getLast()
	{
		return _last_update;
	}

	private int GetLogicBlock(int nr)
	{
		int rueck;
		Bloecke.LOGICOP_BLOCK[] logs = Bloecke.LOGICOP_BLOCK.values();

		switch(logs[nr])
		{
			case AND:

				rueck = R.drawable.block_logicop_and;
				break;

			case OR:

				rueck = R.drawable.block_logicop_or;
				break;

			case XOR:

				rueck = R.drawable.block_logicop_xor;
				break;

			case NOR:

				rueck = R.drawable.block_logicop_nor;
				break;

			case NAND:

				rueck = R.drawable.block_logicop_nand;
				break;

			case NOT:

				rueck = R.drawable.block_logicop_not;
				break;

			case greater:

				rueck = R.drawable.block_logicop_greater;
				break;

			case smaller:

				rueck = R.drawable.block_logicop_smaller;
				break;

			case equal:

				rueck = R.drawable.block_logicop_equal;
				break;

			case GreaterEqual:

				rueck = R.drawable.block_logicop_greaterequal;
				break;

			case SmallerEqual:

				rueck = R.drawable.block_logicop_smallerequal;
				break;

			default:

				rueck = R.drawable.no;
				break;
		}

		return rueck;
	}

	/**
	 * Computing task: counts a tick, stores the time in whole seconds for `getLast`, then
	 * recomputes the output.
	 */
	private class MyTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			TimerZwei();
			setLast(System.currentTimeMillis() / 1000);
			CallCheckCondition();

			if(_end_all == true)
			{
				cancel();

				try
				{
					finalize();
				}

				catch (Throwable e0)
				{}
			}
		}
	}

	/**
	 * Trigger task: turns changes of the enabled flag into `startFlash` or `stopFlash` calls.
	 */
	private class MyTimerTaskForTrigger extends TimerTask
	{
		@Override
		public void run()
		{
			TimerEins();

			if(_ausloeser_now != _ausloeser_before)
			{
				_ausloeser_before = _ausloeser_now;

				if(_ausloeser_now == true)
					startFlash();
				else
					stopFlash();
			}

			if(_end_all == true)
			{
				cancel();

				try
				{
					finalize();
				}

				catch (Throwable e0)
				{}
			}
		}
	}

	/**
	 * `flash_gestartet` prevents a second timer while one runs; the task runs once at once, then
	 * every 10 ms after a 10 ms delay.
	 */
	private void startFlash()
	{
		if(flash_gestartet == false)
		{
			flash_gestartet = true;
			t = new Timer();
			mtask = new MyTimerTask();

			mtask.run();
			t.schedule(mtask, 10, 10);
		}
	}

	/**
	 * Clearing `flash_gestartet` lets a later `startFlash` build a new timer.
	 */
	private void stopFlash()
	{
		if(t != null)
		{
			t.cancel();
			t.purge();
		}

		if(mtask != null)
			mtask.cancel();

		t = null;
		mtask = null;
		flash_gestartet = false;
	}
}
