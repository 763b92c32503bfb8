/*
 * Builds a purchase screen from the application properties Short-Number, Code and Payment-Text,
 * and offers Buy only when SMS is neither switched off by the noSMS property nor missing from the
 * platform. Buy opens a warning form whose OK starts an OrderThread; notifySent and notifyFailed
 * later show the outcome on result forms. This form listens to the commands of each of these
 * forms, so commandAction handles Back, Buy and OK for all of them.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public final class PurchaseForm extends Form implements CommandListener {

	/**
	 * The labels are resolved once per form and reused by the warning and result forms, whose
	 * commands come back to commandAction.
	 */
	private final String backLabel = Game.getText ("_back");
    private final String buyLabel = Game.getText ("_buy");

	/**
	 * Static copies shared across forms and overwritten by each new form; a missing property
	 * becomes the empty string.
	 */
	public static String code = "xxx";
	public static String shortNumber = "yyy";
	public static String paymentText = "...";
	public static boolean smsEnabled = true;
	
    public PurchaseForm (String caption) {
        super (caption);
        StringBuffer buf = new StringBuffer ();
        String val = null;

        MIDlet midlet = Controller.midlet;
        if ((val = midlet.getAppProperty ("Short-Number")) != null) {
            shortNumber = val;
        } else {
            shortNumber = "";
        }
        if ((val = midlet.getAppProperty ("Code")) != null) {
            code = val;
        } else {
            code = "";
        }
        if ((val = midlet.getAppProperty ("Payment-Text")) != null) {
            paymentText = val;
        } else {
            paymentText = "";
        }
       
        // Only the presence of noSMS counts: any value, even an empty one, turns SMS off, and
        // nothing here turns it back on.
        if ((val = midlet.getAppProperty ("noSMS")) != null) {
        	smsEnabled = false;
        }
       
        // With code ABC and number 1234 the body reads the buy_1 text, the press text when sending
        // is possible, the buy_2 text, ABC, the buy_3 text, then "1234." and a newline.
        boolean enabled = smsEnabled && isSmsSupported ();
        buf.append (Game.getText ("_game_buy_1"));
        if (enabled)
        	buf.append (' ').append (Game.getText ("_game_buy_press"));
        
        buf.append (' ');
        buf.append (Game.getText ("_game_buy_2"));
        buf.append (' ').append (code).append (' ');
        buf.append (Game.getText ("_game_buy_3")).append (' ');
        buf.append (shortNumber).append (".\n");

        append (buf.toString ());
        append (paymentText);

        // Without SMS the form only informs, and Back is its one command.
        if (enabled)
        	addCommand (new Command (buyLabel, Command.OK, 1));
        	
        addCommand (new Command (backLabel, Command.BACK, 1));
        setCommandListener (this);
    }
    
    /**
     * Confirmation step between Buy and sending; its literal "OK" command is the one commandAction
     * treats as the go-ahead.
     */
    private void showWarning () {
    	final Form warningForm = new Form (Game.getText ("_order_warn_title"));
    	warningForm.append (Game.getText ("_order_warn"));
    	warningForm.addCommand (new Command ("OK", Command.OK, 1));
    	warningForm.addCommand (new Command (backLabel, Command.BACK, 2));
    	warningForm.setCommandListener (this);
    	Navigator.show (warningForm);
    }	
    
    private void showSent () {
    	final Form sentForm = new Form (Game.getText ("_order_sended_title"));
    	sentForm.append (Game.getText ("_order_sended"));
    	sentForm.addCommand (new Command (backLabel, Command.BACK, 1));
    	sentForm.setCommandListener (this);
    	Navigator.show (sentForm);
    }	
    
    private void showFailed () {
    	final Form sentForm = new Form (Game.getText ("_order_failed_title"));
    	sentForm.append (Game.getText ("_order_failed"));
    	sentForm.addCommand (new Command (backLabel, Command.BACK, 1));
    	sentForm.setCommandListener (this);
    	Navigator.show (sentForm);
    }	
    
    /**
     * The order runs on its own thread so the screen stays responsive; notifySent or notifyFailed
     * shows the result afterwards.
     */
    private void startSend () {
    	new OrderThread (this).start ();
    }
    
    /**
     * Probes for the Wireless Messaging API class; any exception while loading it, such as
     * ClassNotFoundException, counts as no support.
     */
    private static boolean isSmsSupported () {
		try {
			Class.forName ("javax.wireless.messaging.Message");
			return true;
		} catch (Exception e) {}
		return false;
    }
    
    /**
     * Back on any of the forms returns through Navigator.show(null); Buy opens the warning; OK on
     * the warning starts sending.
     */
    public final void commandAction (Command c, Displayable s)  {
        if (c.getLabel () == backLabel) {
        	Navigator.show (null);
        } else
        if (c.getLabel () == buyLabel) {
        	showWarning ();
        } else 
        if (c.getLabel () == "OK") {
        	startSend ();
        }
    }
    
    public static void notifySent (PurchaseForm f) {
    	f.showSent ();
    }
    
    public static void notifyFailed (PurchaseForm f) {
    	f.showFailed ();
    }

    
}
