/*
 * Stand-in for the maker's JavaPOS framework (com.wn.retail.jpos113), which no registry serves:
 * the debug-tracing decorator of a UnifiedPOS 1.13 service. Every common method logs its call with
 * the arguments, delegates to the wrapped service and logs the return or the exception.
 */
package com.wn.retail.jpos113;

import com.wn.log.WNLogger;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.EventCallbacks;

public abstract class ALoggedBaseService<T extends IBaseService> implements IBaseService {

  private final T device;
  private final WNLogger logger;

  protected ALoggedBaseService(final T device, final WNLogger logger) {
    this.device = device;
    this.logger = logger;
  }

  protected final T device() {
    return device;
  }

  protected final WNLogger logger() {
    return logger;
  }

  /**
   * Logs the failure of a call. A JposException comes back as it is, anything else as
   * JPOS_E_FAILURE with it as origin.
   */
  protected final JposException handleException(final String methodName, final Throwable t) {
    logger.debug("exception in " + methodName, t);
    if (t instanceof JposException) {
      return (JposException) t;
    }
    return new JposException(JposConst.JPOS_E_FAILURE, methodName + " failed: " + t, t instanceof Exception
        ? (Exception) t : new Exception(t));
  }

  public final String getCheckHealthText() throws JposException {
    final String methodName = "getCheckHealthText";
    logger().debugCall(methodName);
    try {
      return logger().debugReturnValue(methodName, device().getCheckHealthText());
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final boolean getClaimed() throws JposException {
    final String methodName = "getClaimed";
    logger().debugCall(methodName);
    try {
      return logger().debugReturnValue(methodName, device().getClaimed());
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final boolean getDeviceEnabled() throws JposException {
    final String methodName = "getDeviceEnabled";
    logger().debugCall(methodName);
    try {
      return logger().debugReturnValue(methodName, device().getDeviceEnabled());
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final void setDeviceEnabled(final boolean deviceEnabled) throws JposException {
    final String methodName = "setDeviceEnabled";
    logger().debugCall(methodName, deviceEnabled);
    try {
      device().setDeviceEnabled(deviceEnabled);
      logger().debugReturn(methodName);
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final String getDeviceServiceDescription() throws JposException {
    final String methodName = "getDeviceServiceDescription";
    logger().debugCall(methodName);
    try {
      return logger().debugReturnValue(methodName, device().getDeviceServiceDescription());
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final int getDeviceServiceVersion() throws JposException {
    final String methodName = "getDeviceServiceVersion";
    logger().debugCall(methodName);
    try {
      return logger().debugReturnValue(methodName, device().getDeviceServiceVersion());
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final boolean getFreezeEvents() throws JposException {
    final String methodName = "getFreezeEvents";
    logger().debugCall(methodName);
    try {
      return logger().debugReturnValue(methodName, device().getFreezeEvents());
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final void setFreezeEvents(final boolean freezeEvents) throws JposException {
    final String methodName = "setFreezeEvents";
    logger().debugCall(methodName, freezeEvents);
    try {
      device().setFreezeEvents(freezeEvents);
      logger().debugReturn(methodName);
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final String getPhysicalDeviceDescription() throws JposException {
    final String methodName = "getPhysicalDeviceDescription";
    logger().debugCall(methodName);
    try {
      return logger().debugReturnValue(methodName, device().getPhysicalDeviceDescription());
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final String getPhysicalDeviceName() throws JposException {
    final String methodName = "getPhysicalDeviceName";
    logger().debugCall(methodName);
    try {
      return logger().debugReturnValue(methodName, device().getPhysicalDeviceName());
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final int getState() throws JposException {
    final String methodName = "getState";
    logger().debugCall(methodName);
    try {
      return logger().debugReturnValue(methodName, device().getState());
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final void claim(final int timeout) throws JposException {
    final String methodName = "claim";
    logger().debugCall(methodName, timeout);
    try {
      device().claim(timeout);
      logger().debugReturn(methodName);
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final void close() throws JposException {
    final String methodName = "close";
    logger().debugCall(methodName);
    try {
      device().close();
      logger().debugReturn(methodName);
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final void checkHealth(final int level) throws JposException {
    final String methodName = "checkHealth";
    logger().debugCall(methodName, level);
    try {
      device().checkHealth(level);
      logger().debugReturn(methodName);
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final void directIO(final int command, final int[] data, final Object object) throws JposException {
    final String methodName = "directIO";
    logger().debugCall(methodName, command, data, object);
    try {
      device().directIO(command, data, object);
      logger().debugReturn(methodName);
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final void open(final String logicalName, final EventCallbacks callbacks) throws JposException {
    final String methodName = "open";
    logger().debugCall(methodName, logicalName, callbacks);
    try {
      device().open(logicalName, callbacks);
      logger().debugReturn(methodName);
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final void release() throws JposException {
    final String methodName = "release";
    logger().debugCall(methodName);
    try {
      device().release();
      logger().debugReturn(methodName);
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final int getCapPowerReporting() throws JposException {
    final String methodName = "getCapPowerReporting";
    logger().debugCall(methodName);
    try {
      return logger().debugReturnValue(methodName, device().getCapPowerReporting());
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final int getPowerNotify() throws JposException {
    final String methodName = "getPowerNotify";
    logger().debugCall(methodName);
    try {
      return logger().debugReturnValue(methodName, device().getPowerNotify());
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final void setPowerNotify(final int powerNotify) throws JposException {
    final String methodName = "setPowerNotify";
    logger().debugCall(methodName, powerNotify);
    try {
      device().setPowerNotify(powerNotify);
      logger().debugReturn(methodName);
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final int getPowerState() throws JposException {
    final String methodName = "getPowerState";
    logger().debugCall(methodName);
    try {
      return logger().debugReturnValue(methodName, device().getPowerState());
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final boolean getCapStatisticsReporting() throws JposException {
    final String methodName = "getCapStatisticsReporting";
    logger().debugCall(methodName);
    try {
      return logger().debugReturnValue(methodName, device().getCapStatisticsReporting());
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final boolean getCapUpdateStatistics() throws JposException {
    final String methodName = "getCapUpdateStatistics";
    logger().debugCall(methodName);
    try {
      return logger().debugReturnValue(methodName, device().getCapUpdateStatistics());
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final void resetStatistics(final String statisticsBuffer) throws JposException {
    final String methodName = "resetStatistics";
    logger().debugCall(methodName, statisticsBuffer);
    try {
      device().resetStatistics(statisticsBuffer);
      logger().debugReturn(methodName);
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final void retrieveStatistics(final String[] statisticsBuffer) throws JposException {
    final String methodName = "retrieveStatistics";
    logger().debugCall(methodName, (Object) statisticsBuffer);
    try {
      device().retrieveStatistics(statisticsBuffer);
      logger().debugReturn(methodName);
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final void updateStatistics(final String statisticsBuffer) throws JposException {
    final String methodName = "updateStatistics";
    logger().debugCall(methodName, statisticsBuffer);
    try {
      device().updateStatistics(statisticsBuffer);
      logger().debugReturn(methodName);
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final boolean getCapCompareFirmwareVersion() throws JposException {
    final String methodName = "getCapCompareFirmwareVersion";
    logger().debugCall(methodName);
    try {
      return logger().debugReturnValue(methodName, device().getCapCompareFirmwareVersion());
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final boolean getCapUpdateFirmware() throws JposException {
    final String methodName = "getCapUpdateFirmware";
    logger().debugCall(methodName);
    try {
      return logger().debugReturnValue(methodName, device().getCapUpdateFirmware());
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final void compareFirmwareVersion(final String firmwareFileName, final int[] result) throws JposException {
    final String methodName = "compareFirmwareVersion";
    logger().debugCall(methodName, firmwareFileName, result);
    try {
      device().compareFirmwareVersion(firmwareFileName, result);
      logger().debugReturn(methodName);
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final void updateFirmware(final String firmwareFileName) throws JposException {
    final String methodName = "updateFirmware";
    logger().debugCall(methodName, firmwareFileName);
    try {
      device().updateFirmware(firmwareFileName);
      logger().debugReturn(methodName);
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }

  public final void deleteInstance() throws JposException {
    final String methodName = "deleteInstance";
    logger().debugCall(methodName);
    try {
      device().deleteInstance();
      logger().debugReturn(methodName);
    }
    catch (final Throwable t) {
      throw handleException(methodName, t);
    }
  }
}
