/*
 * Looks up a line display by the logical name in the first argument through the JavaPOS loader,
 * opens, claims and enables it, clears it and writes each further argument on its own row, then
 * prints its name, description, size and character sets before disabling, releasing, closing and
 * disconnecting. PrintingCallbacks prints any events. The exit status is 2 for a missing argument,
 * 1 for a JposException and 0 after a full run.
 */
import java.awt.Frame;

import jpos.BaseControl;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;
import jpos.services.LineDisplayService113;

/**
 * Example: does the JavaPOS LineDisplay control's part for the logical device named in the first
 * argument and shows the other arguments on its rows.
 */
public class ShowText {

  /** The events the application would receive; this example prints them. */
  static final class PrintingCallbacks implements EventCallbacks {
    public void fireDataEvent(DataEvent e) { System.out.println(e); }
    public void fireDirectIOEvent(DirectIOEvent e) { System.out.println(e); }
    public void fireErrorEvent(ErrorEvent e) { System.out.println(e); }
    public void fireOutputCompleteEvent(OutputCompleteEvent e) { System.out.println(e); }
    public void fireStatusUpdateEvent(StatusUpdateEvent e) { System.out.println(e); }
    /**
     * The tool calls the service directly, without a control object, so it has no event source to
     * return.
     */
    public BaseControl getEventSource() { return null; }
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: ShowText <logicalName> [line ...]");
      System.exit(2);
    }
    try {
      JposServiceConnection connection = JposServiceLoader.findService(args[0]);
      connection.connect();
      LineDisplayService113 display = (LineDisplayService113) connection.getService();
      // UPOS requires open, then claim, then DeviceEnabled before any output method; the teardown
      // below runs these steps in reverse.
      display.open(args[0], new PrintingCallbacks());
      display.claim(1000);
      display.setDeviceEnabled(true);
      display.clearText();
      // Argument k goes to row k-1 from column 0: ShowText Display Hello World writes Hello on row
      // 0 and World on row 1.
      for (int row = 1; row < args.length; row++) {
        display.displayTextAt(row - 1, 0, args[row], LineDisplayConst.DISP_DT_NORMAL);
      }
      System.out.println("PhysicalDeviceName:        " + display.getPhysicalDeviceName());
      System.out.println("PhysicalDeviceDescription: " + display.getPhysicalDeviceDescription());
      System.out.println("DeviceRows:                " + display.getDeviceRows());
      System.out.println("DeviceColumns:             " + display.getDeviceColumns());
      System.out.println("CharacterSetList:          " + display.getCharacterSetList());
      // Frame.getFrames() lists the AWT frames this JVM has created; with none, the tool does not
      // wait.
      if (Frame.getFrames().length > 0) {
        Thread.sleep(3000); // the virtual display's window stays on screen a moment
      }
      display.setDeviceEnabled(false);
      display.release();
      display.close();
      connection.disconnect();
    }
    catch (JposException e) {
      System.err.println("JposException " + e.getErrorCode() + ": " + e.getMessage());
      System.exit(1);
    }
    // An explicit exit also ends the JVM when AWT threads started by a window would keep it
    // running.
    System.exit(0);
  }
}
