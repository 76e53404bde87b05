package com.wn.retail.jpos113.linedisplay;

public final class WNLineDisplayDeviceAdapterMFGreeceBA66 extends WNLineDisplayDeviceAdapterMFGreeceBA 
{
    // the line display physical device description:
    // a short description of the physical device, including the device manufacturer, the device model
    // and how this device is connected to the POS system
    @Override
    public String physicalDeviceDescription() { return "WN Line Display BA66 (4x20) connected to WN FiscalPrinter MF-EJ210/230 Greece"; }

    // the line display physical device name
    @Override
    public String physicalDeviceName() { return "BA66-MFGR"; }
    
    /**
     * Fixed at 4 rows; the column count comes from the base class.
     */
    @Override
    public int getDeviceRows() { return 4; }     // BA66 is a 4x20 display
}
