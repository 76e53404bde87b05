package com.wn.retail.jpos113.linedisplay;

import jpos.JposException;
import jpos.LineDisplayConst;

/** This abstract class implements the common device adapter calls for MF devices running on code page Greek. 
 */

abstract class WNLineDisplayDeviceAdapterMFGreeceBA extends WNLineDisplayDeviceAdapterBA
{
    public WNLineDisplayDeviceAdapterMFGreeceBA()
    {
        // The UPOS character sets offered to applications, ASCII and 1253 for Windows Greek; the
        // device itself is switched to 737 on enable.
        supportedCharacterSetsArray = new int[] {
                LineDisplayConst.DISP_CS_ASCII,
                1253              // Windows Greek code page
        };
    }

    @Override
    public void enableDeviceSpecific(boolean powerNotifyEnabled) throws JposException
    {
        // call super method
        super.enableDeviceSpecific(powerNotifyEnabled);
        
        // set real Greek code page "737"
        byte [] cmd = createCodepageSetCmd( 737 );
        // Sent after the base enable so the device ends up on 737 whatever the base class set up.
        write2Device( cmd );    // issue command
    }
    
    @Override
    protected String mapUPOSCharacterSet2JavaCharsetName(int deviceCharSet)
    {
        switch( deviceCharSet )
        {
            // Only 1253 is mapped here, onto the device's code page 737; every other set,
            // including DISP_CS_ASCII, goes to the base mapping.
            case 1253: return "Cp737";
            default:   return super.mapUPOSCharacterSet2JavaCharsetName(deviceCharSet);
        }
    }
    
    @Override
    public void applyCharSetMappingFor( final int characterSet )
    {
        // Sets the charset used for encoding every time, whether or not mapping was turned on.
        this.currentCharset = mapUPOSCharacterSet2JavaCharset( characterSet );
    }
    
}
