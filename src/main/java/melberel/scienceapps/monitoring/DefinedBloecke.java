/*
 * Builds preconfigured DefinedBlock objects from small enum catalogs of sensors, alarms, signals,
 * actuators and regulators. Each public getBlock overload forwards to a private CreateBlock
 * overload for the same enum type. That overload constructs the block with the matching KIND and
 * adds its input and output ports, typed as decimal. It stores the enum as the output formula
 * object where the block has an output, then picks an icon and display name in a switch. The
 * string-based getBlock runs the other way, turning a display name plus kind back into an enum and
 * rebuilding the block. Every block shares the factory's one Context, which is used both for
 * loading drawables and as the context handed to each block.
 */
package melberel.scienceapps.monitoring;

import android.content.Context;

import melberel.scienceapps.connection.DatentabelleVerwalten;
import melberel.scienceapps.fftandpcaanalysis.R;

//Hier sind all diese definierten Bloecke

public class DefinedBloecke {

    /**
     * Sensor sources; a block built from one has no input and a single decimal output whose
     * formula string is the constant's name, e.g. wifi gives "wifi".
     */
    public enum SENSOR_BLOCK{
        php_mysql,
        wifi,
        ip_port_stream,
        bluetooth,
        radio_antenna,
        head_set,
        usb_port,
        hdmi_port,
        video_port,
        other_device_input
    }

    /**
     * Reduced sensor catalog with only the database link; its blocks get KIND.SensorSimple and can
     * be rebuilt from the display name "Php-mysql-link".
     */
    public enum SENSOR_BLOCK_SIMPLE{
        php_mysql,
    }

    /**
     * Alarm variants; each becomes a block with one decimal input and one decimal output.
     */
    public enum ALARM_BLOCK{
        system,
        custom
    }

    /**
     * Simple alarm catalog; "System" is the only display name the string lookup maps back to it.
     */
    public enum ALARM_BLOCK_SIMPLE{
        system
    }

    /**
     * Signal actions; their blocks are sinks with one decimal input and no output, and each
     * constant has a display name that the string lookup in getBlock maps back.
     */
    public enum SIGNAL_BLOCK{
        send_sms,
        send_mms,
        phone_call,
        link_call,
        ring_tone,
        vibration,
        call_and_show_video_stream,
        call_and_show_audio_stream,
        change_color,
        blink,
        start_app,
        send_email
    }

    /**
     * Actuator targets; only php_mysql receives an icon, name and output formula in CreateBlock,
     * and other constants yield a block with typed ports but none of those.
     */
    public enum ACTUATOR_BLOCK {
        php_mysql,
        ip_port_stream,
        bluetooth,
        radio_antenna,
        head_set,
        usb_port,
        hdmi_port,
        video_port,
        other_device_input
    }

    public enum ACTUATOR_BLOCK_SIMPLE {
        php_mysql,
    }

    /**
     * Regulator types; only PID is configured further, getting three decimal inputs, while the
     * others keep one input and one output with no icon or name.
     */
    public enum REGULATOR_BLOCK {
        PID,
        FLC,
        NN,
        AminiradNN
    }

    /**
     * Shared by every block built here: passed into each DefinedBlock constructor and used to
     * resolve drawable resources.
     */
    private Context _mycontext;

    public DefinedBloecke(Context _c){
        _mycontext=_c;
    }

    /**
     * Java picks the CreateBlock overload from the argument's static enum type, so passing a
     * SENSOR_BLOCK always yields a block of KIND.Sensor.
     */
    public DefinedBlock getBlock(SENSOR_BLOCK _formula){
        return CreateBlock(_formula);
    }

    public DefinedBlock getBlock(ALARM_BLOCK _formula){
        return CreateBlock(_formula);
    }

    public DefinedBlock getBlock(SIGNAL_BLOCK _formula){
        return CreateBlock(_formula);
    }

    private DefinedBlock CreateBlock(SENSOR_BLOCK _formula) {

        // Sensors only produce data, so the block gets one output at index 0 and no input.
        DefinedBlock antw= new DefinedBlock(_mycontext, DefinedBlock.KIND.Sensor,_formula);

        antw.addOutput();
        antw.setOutputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());

        // Stores the enum constant as output 0's formula object; the switch below adds its name as
        // the string formula.
        antw.setOutputFormulaObj(0, _formula);

        // Enum toString returns the constant's name when not overridden, e.g. usb_port gives
        // "usb_port"; this string, not the display name, becomes the output formula.
        String formula=_formula.toString();

        // Each case sets the icon, display name and output formula; the string-based getBlock has
        // no Sensor case, so these display names are not mapped back.
        switch (_formula) {

            case php_mysql:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.link));
                antw.setName("Php-mysql-link");
                antw.setOutputFormula(0,formula);
                break;
            case wifi:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.wifi));
                antw.setName("WIFI");
                antw.setOutputFormula(0,formula);
                break;
            case ip_port_stream:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.ipportstream));
                antw.setName("IP-Port");
                antw.setOutputFormula(0,formula);
                break;
            case bluetooth:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.bluetooth));
                antw.setName("Bluetooth");
                antw.setOutputFormula(0,formula);
                break;
            case radio_antenna:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.radioantenna));
                antw.setName("Radio antenna");
                antw.setOutputFormula(0,formula);
                break;
            case head_set:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.headset));
                antw.setName("Headset");
                antw.setOutputFormula(0,formula);
                break;
            case usb_port:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.usb));
                antw.setName("USB");
                antw.setOutputFormula(0,formula);
                break;
            case hdmi_port:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.hdmi));
                antw.setName("HDMI");
                antw.setOutputFormula(0,formula);
                break;
            case video_port:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.camera));
                antw.setName("Videoport");
                antw.setOutputFormula(0,formula);
                break;
            case other_device_input:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.otherdeviceinput));
                antw.setName("Other sensor device");
                antw.setOutputFormula(0,formula);
                break;
        }
        return antw;
    }

    private DefinedBlock CreateBlock(ALARM_BLOCK _formula) {

        // Alarms pass a value through, so one decimal input and one decimal output are created at
        // index 0.
        DefinedBlock antw= new DefinedBlock(_mycontext, DefinedBlock.KIND.Alarm , _formula);

        antw.addInput();
        antw.addOutput();
        antw.setInputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());

        antw.setOutputFormulaObj(0, _formula);

        String formula=_formula.toString();
        // Provisional name from the enum constant; both switch cases overwrite it with a
        // capitalised display name.
        antw.setName(_formula.toString());

        switch (_formula) {

            case system:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.calculator));
                antw.setName("System");
                break;
            case custom:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.profile));
                antw.setName("Custom");
                break;
        }

        // Placed after the switch so every alarm variant gets its output formula whichever case
        // ran, e.g. custom gives "custom".
        antw.setOutputFormula(0, formula);

        return antw;
    }

    private DefinedBlock CreateBlock(SIGNAL_BLOCK _formula) {

        DefinedBlock antw= new DefinedBlock(_mycontext, DefinedBlock.KIND.Signal, _formula);

        // Signals only consume a value, so one decimal input is added and no output, output
        // formula object or output formula is set.
        antw.addInput();
        antw.setInputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        String formula=_formula.toString();
        // Provisional name; each case below replaces it with the display name.
        antw.setName(_formula.toString());

        // The display names set here must stay identical to the strings tested in getBlock(String,
        // KIND), otherwise a signal block cannot be rebuilt from its name.
        switch (_formula) {

            case send_sms:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.message));
                antw.setName("Send sms");
                break;
            case send_mms:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.camera));
                antw.setName("Send mms");
                break;
            case phone_call:
                antw.setDrawable(_mycontext.getResources().getDrawable(android.R.drawable.ic_menu_call));
                antw.setName("Phone call");
                break;
            case link_call:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.link));
                antw.setName("Call weblink");
                break;
            case ring_tone:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.monitoring_create_alarm));
                antw.setName("Play audiofile");
                break;
            case vibration:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.mobile_phone));
                antw.setName("Vibrate");
                break;
            case call_and_show_video_stream:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.videostream));
                antw.setName("Videostream");
                break;
            case call_and_show_audio_stream:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.audiostream));
                antw.setName("Audiostream");
                break;
            case change_color:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.change_color));
                antw.setName("Change color");
                break;
            case blink:
                antw.setDrawable(_mycontext.getResources().getDrawable(android.R.drawable.ic_menu_compass));
                antw.setName("Blink");
                break;
            case start_app:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.startapp));
                antw.setName("Start app");
                break;
            case send_email:
                antw.setDrawable(_mycontext.getResources().getDrawable(android.R.drawable.ic_dialog_email));
                antw.setName("Send email");
                break;
        }

        return antw;
    }

    //Einfache Bloecke

    public DefinedBlock getBlock(SENSOR_BLOCK_SIMPLE _formula){
        return CreateBlock(_formula);
    }

    public DefinedBlock getBlock(ALARM_BLOCK_SIMPLE _formula){
        return CreateBlock(_formula);
    }

    /**
     * Rebuilds a block from its display name and kind, e.g. ("Play audiofile", Signal) maps to
     * ring_tone and CreateBlock names the result "Play audiofile" again. Only Signal, SensorSimple
     * and AlarmSimple are handled; any other kind leaves antw null and returns null. The name must
     * match exactly, case included, and the_formula must be non-null because equals is called on
     * it.
     */
    public DefinedBlock getBlock(String the_formula, DefinedBlock.KIND the_kind){

        DefinedBlock antw=null;

        // Raw Enum so one variable can hold a constant of any of the three catalogs; each branch
        // casts it back to its own enum type, which also selects the right CreateBlock overload.
        Enum _my_formula=null;

        switch(the_kind){
            case Signal: {
                // Independent ifs rather than else-if: every test runs, and because the names are
                // distinct at most one assigns.
                if(the_formula.equals("Blink")) _my_formula=SIGNAL_BLOCK.blink;
                if(the_formula.equals("Audiostream")) _my_formula=SIGNAL_BLOCK.call_and_show_audio_stream;
                if(the_formula.equals("Videostream")) _my_formula=SIGNAL_BLOCK.call_and_show_video_stream;
                if(the_formula.equals("Change color")) _my_formula=SIGNAL_BLOCK.change_color;
                if(the_formula.equals("Call weblink")) _my_formula=SIGNAL_BLOCK.link_call;
                if(the_formula.equals("Phone call")) _my_formula=SIGNAL_BLOCK.phone_call;
                if(the_formula.equals("Play audiofile")) _my_formula=SIGNAL_BLOCK.ring_tone;
                if(the_formula.equals("Send email")) _my_formula=SIGNAL_BLOCK.send_email;
                if(the_formula.equals("Send sms")) _my_formula=SIGNAL_BLOCK.send_sms;
                if(the_formula.equals("Send mms")) _my_formula=SIGNAL_BLOCK.send_mms;
                if(the_formula.equals("Start app")) _my_formula=SIGNAL_BLOCK.start_app;
                if(the_formula.equals("Vibrate")) _my_formula=SIGNAL_BLOCK.vibration;

                antw=CreateBlock((SIGNAL_BLOCK)_my_formula);
            }break;
            case SensorSimple: {
                // The string lookup here must use the display name set in
                // CreateBlock(SENSOR_BLOCK_SIMPLE) for the same constant.
                if(the_formula.equals("Php-mysql-link")) _my_formula=SENSOR_BLOCK_SIMPLE.php_mysql;

                antw=CreateBlock((SENSOR_BLOCK_SIMPLE)_my_formula);
            }break;
            case AlarmSimple: {
                if(the_formula.equals("System")) _my_formula=ALARM_BLOCK_SIMPLE.system;

                antw=CreateBlock((ALARM_BLOCK_SIMPLE)_my_formula);
            }break;
        }

        return antw;
    }

    private DefinedBlock CreateBlock(SENSOR_BLOCK_SIMPLE _formula) {

        // Same port layout as the full sensor block but with KIND.SensorSimple, matching what
        // getBlock(String, KIND) expects for that kind.
        DefinedBlock antw= new DefinedBlock(_mycontext, DefinedBlock.KIND.SensorSimple,_formula);

        antw.addOutput();
        antw.setOutputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());

        antw.setOutputFormulaObj(0, _formula);

        String formula=_formula.toString();

        switch (_formula) {

            case php_mysql:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.link));
                antw.setName("Php-mysql-link");
                antw.setOutputFormula(0, formula);
                break;
        }

        return antw;
    }

    private DefinedBlock CreateBlock(ALARM_BLOCK_SIMPLE _formula) {

        // Mirrors the full alarm builder with KIND.AlarmSimple: one decimal input and output, name
        // replaced by "System" and the output formula set after the switch.
        DefinedBlock antw= new DefinedBlock(_mycontext, DefinedBlock.KIND.AlarmSimple , _formula);

        antw.addInput();
        antw.addOutput();
        antw.setInputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());

        antw.setOutputFormulaObj(0, _formula);

        String formula=_formula.toString();
        antw.setName(_formula.toString());

        switch (_formula) {

            case system:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.calculator));
                antw.setName("System");
                break;
        }

        antw.setOutputFormula(0, formula);

        return antw;
    }

    /**
     * Actuator, simple actuator and regulator blocks are only reachable through these enum
     * overloads; the string-based getBlock has no case for their kinds.
     */
    public DefinedBlock getBlock(ACTUATOR_BLOCK _formula){
        return CreateBlock(_formula);
    }

    public DefinedBlock getBlock(ACTUATOR_BLOCK_SIMPLE _formula){
        return CreateBlock(_formula);
    }

    public DefinedBlock getBlock(REGULATOR_BLOCK _formula){
        return CreateBlock(_formula);
    }

    private DefinedBlock CreateBlock(ACTUATOR_BLOCK _formula) {

        DefinedBlock antw= new DefinedBlock(_mycontext, DefinedBlock.KIND.Actuator,_formula);

        // Actuators get both one decimal input and one decimal output, each at index 0.
        antw.addInput();
        antw.addOutput();

        antw.setInputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputFormulaObj(0, _formula);

        String formula=_formula.toString();

        switch (_formula) {
            case php_mysql:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.link));
                antw.setName("Php-mysql-link");
                antw.setOutputFormula(0, formula);
                // Replaces the decimal type of input 0 with the constant's name, so a php_mysql
                // actuator ends with input type "php_mysql" while its output stays decimal.
                antw.setInputType(0, formula);
                break;
        }

        return antw;
    }

    private DefinedBlock CreateBlock(ACTUATOR_BLOCK_SIMPLE _formula) {

        // Same construction as the full actuator block, differing only in KIND.ActuatorSimple.
        DefinedBlock antw= new DefinedBlock(_mycontext, DefinedBlock.KIND.ActuatorSimple,_formula);

        antw.addInput();
        antw.addOutput();

        antw.setInputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());

        antw.setOutputFormulaObj(0, _formula);
        String formula=_formula.toString();

        switch (_formula) {

            case php_mysql:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.link));
                antw.setName("Php-mysql-link");
                antw.setOutputFormula(0, formula);
                // As in the full actuator, input 0's type becomes "php_mysql", overriding the
                // decimal type set above.
                antw.setInputType(0, formula);
                break;
        }

        return antw;
    }

    private DefinedBlock CreateBlock(REGULATOR_BLOCK _formula) {

        DefinedBlock antw = new DefinedBlock(_mycontext, DefinedBlock.KIND.Regulator,_formula);

        // Every regulator starts with one decimal input and one decimal output; only the PID case
        // extends this.
        antw.addInput();
        antw.addOutput();
        antw.setInputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        antw.setOutputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
        // Stored for every regulator, but only PID also gets a string output formula, icon and
        // name in the switch.
        antw.setOutputFormulaObj(0, _formula);

        String formula=_formula.toString();

        switch (_formula) {

            case PID:
                antw.setDrawable(_mycontext.getResources().getDrawable(R.drawable.controler_einstellen_manuell));
                antw.setName("PID");
                antw.setOutputFormula(0, formula);
                //drei dezimale Eingaenge
                antw.setInputType(0, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
                // Two more inputs bring the PID block to three, and indices 1 and 2 are typed
                // right after being added.
                antw.addInput();
                antw.addInput();
                antw.setInputType(1, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
                antw.setInputType(2, DatentabelleVerwalten.DataTypes.DECIMAL.toString());
                break;
        }

        return antw;
    }


}
