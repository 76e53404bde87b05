package com.wn.retail.jpos113.linedisplay;

public final class WNLineDisplayDeviceAdapterMFGreeceBA63 extends WNLineDisplayDeviceAdapterMFGreeceBA
{
    // the line display physical device description:
    // a short description of the physical device, including the device manufacturer, the device model
    // and how this device is connected to the POS system
    @Override
    public String physicalDeviceDescription() { return "WN Line Display BA63 (2x20) connected to WN FiscalPrinter MF-EJ210/230 Greece"; }

    // the line display physical device name
    @Override
    public String physicalDeviceName() { return "BA63-MFGR"; }
    
    /**
     * Fixed at 2 rows, unlike the virtual display, which reads its rows from configuration.
     */
    @Override
    public int getDeviceRows() { return 2; }     // BA63 is a 2x20 display
}
