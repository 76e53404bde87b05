/*
 * Supplies the BA66 display's name, description string and four rows to the BA adapter base class.
 */
package com.wn.retail.jpos113.linedisplay;

final public class WNLineDisplayDeviceAdapterBA66 extends WNLineDisplayDeviceAdapterBA {


    @Override
    public String physicalDeviceDescription() {
        return "WN Line Display BA66 (4x20)";
    }

    @Override
    public String physicalDeviceName() {
        return "BA66";
    }

    @Override
    public int getDeviceRows() {
        return 4;
    }


}
