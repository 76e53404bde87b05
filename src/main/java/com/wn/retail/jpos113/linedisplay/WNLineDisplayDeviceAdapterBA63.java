/*
 * Supplies the BA63 display's name, description string and two rows to the BA adapter base class.
 */
package com.wn.retail.jpos113.linedisplay;

final public class WNLineDisplayDeviceAdapterBA63 extends WNLineDisplayDeviceAdapterBA {


    @Override
    public String physicalDeviceDescription() {
        return "WN Line Display BA63 (2x20)";
    }

    @Override
    public String physicalDeviceName() {
        return "BA63";
    }

    @Override
    public int getDeviceRows() {
        return 2;
    }

}
