package com.wn.retail.jpos113.linedisplay;

import static org.junit.Assert.assertEquals;

import jpos.JposConst;
import jpos.LineDisplayConst;
import jpos.services.LineDisplayService113;

import org.junit.Test;

public class ServiceLifecycleTest extends LineDisplayTestSupport {

  @Test
  public void virtualDisplayShowsTextThroughTheLoader() throws Exception {
    final LineDisplayService113 display = enable("Virtual");
    display.displayText("Hello", LineDisplayConst.DISP_DT_NORMAL);
    display.setCursorColumn(1);
    final int[] character = new int[1];
    display.readCharacterAtCursor(character);
    assertEquals('e', character[0]);
    assertEquals("Hello               \n                    ", shown());
    display.close();
    assertEquals(JposConst.JPOS_S_CLOSED, display.getState());
  }
}
