/*
 * Stand-in for the maker's JavaPOS framework (com.wn.retail.jpos113), which no registry serves:
 * the UnifiedPOS 1.13 base service. It keeps the common state (open, claimed, enabled, ...),
 * checks it, and hands the device category's work to the abstractions a subclass returns.
 */
package com.wn.retail.jpos113;

import com.wn.log.WNLogger;
import com.wn.retail.jpos.DirectIOCommandDescriptor;

import java.util.List;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.DirectIOEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

public abstract class WNCommonDevice {

  /** The property of a jpos.xml entry that names the device adapter class. */
  public static final String DEVICE_ADAPTER_CLASS_PROPERTY = "deviceAdapterClass";

  private static final int DIRECTIO_LIST_COMMANDS = 999;

  /** The device category's common work, called once the base service has checked the state. */
  public interface ICommon {
    int getCapPowerReporting();

    void setDeviceEnabledTrue(boolean powerNotifyEnabled) throws JposException;

    void setDeviceEnabledFalse() throws JposException;

    String getPhysicalDeviceDescription() throws JposException;

    String getPhysicalDeviceName() throws JposException;

    void open(String logicalName, OSServiceConfiguration deviceConfiguration) throws JposException;

    void close() throws JposException;

    void claim(int timeout) throws JposException;

    void release() throws JposException;

    String checkHealthInternal() throws JposException;

    String checkHealthExternal() throws JposException;

    String checkHealthInteractive() throws JposException;

    List<DirectIOCommandDescriptor> directIO999();

    void directIO(int command, int[] data, Object obj) throws JposException;

    void preEventDelivery(DirectIOEvent e, Object additionalData);

    void preEventDelivery(StatusUpdateEvent e, Object additionalData);

    void postEventDelivery(DirectIOEvent e, Object additionalData);

    void postEventDelivery(StatusUpdateEvent e, Object additionalData);
  }

  public interface IOutputDevice {
  }

  public interface IInputDevice {
  }

  public interface IFirmware {
    boolean getCapCompareFirmwareVersion();

    boolean getCapUpdateFirmware();

    void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException;

    void updateFirmware(String firmwareFileName) throws JposException;
  }

  public interface IStatistics {
    boolean getCapStatisticsReporting();

    boolean getCapUpdateStatistics();

    void resetStatistics(String statisticsBuffer) throws JposException;

    void retrieveStatistics(String[] statisticsBuffer) throws JposException;

    void updateStatistics(String statisticsBuffer) throws JposException;
  }

  public static class NonFunctionalOutputDevice implements IOutputDevice {
  }

  public static class NonFunctionalInputDevice implements IInputDevice {
  }

  /** A device without firmware handling: no capability, every method JPOS_E_ILLEGAL. */
  public static class NonFunctionalFirmwareDevice implements IFirmware {
    public boolean getCapCompareFirmwareVersion() {
      return false;
    }

    public boolean getCapUpdateFirmware() {
      return false;
    }

    public void compareFirmwareVersion(final String firmwareFileName, final int[] result) throws JposException {
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "not supported as CapCompareFirmwareVersion is false");
    }

    public void updateFirmware(final String firmwareFileName) throws JposException {
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "not supported as CapUpdateFirmware is false");
    }
  }

  /** A device without statistics: no capability, every method JPOS_E_ILLEGAL. */
  public static class NonFunctionalStatisticsDevice implements IStatistics {
    public boolean getCapStatisticsReporting() {
      return false;
    }

    public boolean getCapUpdateStatistics() {
      return false;
    }

    public void resetStatistics(final String statisticsBuffer) throws JposException {
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "not supported as CapStatisticsReporting is false");
    }

    public void retrieveStatistics(final String[] statisticsBuffer) throws JposException {
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "not supported as CapStatisticsReporting is false");
    }

    public void updateStatistics(final String statisticsBuffer) throws JposException {
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "not supported as CapUpdateStatistics is false");
    }
  }

  /** Helpers of the device services. */
  public static final class Util {

    private Util() {
    }

    public static String createCommaSeparatedList(final String[] values) {
      final StringBuilder list = new StringBuilder();
      for (int i = 0; i < values.length; i++) {
        list.append(i == 0 ? "" : ",").append(values[i]);
      }
      return list.toString();
    }

    public static String createCommaSeparatedList(final int[] values) {
      final String[] texts = new String[values.length];
      for (int i = 0; i < values.length; i++) {
        texts[i] = String.valueOf(values[i]);
      }
      return createCommaSeparatedList(texts);
    }

    public static void validateFilename(final String fileName) throws JposException {
      if (fileName == null || fileName.isEmpty()) {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "file name must not be null or empty");
      }
    }

    /**
     * Creates the adapter class that the entry's property {@value #DEVICE_ADAPTER_CLASS_PROPERTY}
     * names, with its no-argument constructor.
     */
    public static <T> T instantiateDeviceAdapter(final Class<T> type, final JposEntry entry) throws JposException {
      final Object className = entry.getPropertyValue(DEVICE_ADAPTER_CLASS_PROPERTY);
      if (className == null) {
        throw new JposException(JposConst.JPOS_E_NOSERVICE, "entry '" + entry.getLogicalName()
            + "' names no device adapter in property '" + DEVICE_ADAPTER_CLASS_PROPERTY + "'");
      }
      try {
        return type.cast(Class.forName(className.toString().trim(), true, type.getClassLoader())
            .getDeclaredConstructor().newInstance());
      }
      catch (final Exception e) {
        throw new JposException(JposConst.JPOS_E_NOSERVICE, "cannot create device adapter " + className + ": " + e, e);
      }
    }
  }

  private final WNLogger logger;

  private boolean opened;
  private boolean claimed;
  private boolean enabled;
  private boolean freezeEvents;
  private int powerNotify = JposConst.JPOS_PN_DISABLED;
  private String checkHealthText = "";

  protected WNCommonDevice(final WNLogger logger) {
    this.logger = logger;
  }

  protected WNLogger getLogger() {
    return logger;
  }

  protected abstract ICommon getCommon();

  protected abstract IOutputDevice getOutputDevice();

  protected abstract IInputDevice getInputDevice();

  protected abstract IFirmware getFirmware();

  protected abstract IStatistics getStatistics();

  /** @return the class whose package version is reported in DeviceServiceDescription. */
  protected Class<?> getClassForDeviceServiceVersionDetermination() {
    return getClass();
  }

  protected final void checkIsOpen() throws JposException {
    if (!opened) {
      throw new JposException(JposConst.JPOS_E_CLOSED, "device is not open");
    }
  }

  protected final void checkIsClaimed() throws JposException {
    checkIsOpen();
    if (!claimed) {
      throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "device is not claimed");
    }
  }

  protected final void checkIsEnabled() throws JposException {
    checkIsClaimed();
    if (!enabled) {
      throw new JposException(JposConst.JPOS_E_DISABLED, "device is not enabled");
    }
  }

  protected final boolean deviceEnabled() {
    return enabled;
  }

  /**
   * The callbacks argument is ignored, and this stub never calls the ICommon event hooks, so no
   * DirectIO or StatusUpdate event reaches the application; a JavaPOS service, by contrast, keeps
   * the callbacks passed to open and fires its events through them.
   */
  public void open(final String logicalName, final EventCallbacks callbacks) throws JposException {
    if (opened) {
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "device is already open");
    }
    getCommon().open(logicalName, new OSServiceConfiguration(logicalName));
    checkHealthText = "";
    powerNotify = JposConst.JPOS_PN_DISABLED;
    freezeEvents = false;
    opened = true;
  }

  public void claim(final int timeout) throws JposException {
    checkIsOpen();
    if (timeout < JposConst.JPOS_FOREVER) {
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid claim timeout " + timeout);
    }
    if (!claimed) {
      getCommon().claim(timeout);
      claimed = true;
    }
  }

  public void release() throws JposException {
    checkIsClaimed();
    if (enabled) {
      setDeviceEnabled(false);
    }
    claimed = false;
    getCommon().release();
  }

  public void close() throws JposException {
    checkIsOpen();
    if (claimed) {
      release();
    }
    opened = false;
    getCommon().close();
  }

  public boolean getDeviceEnabled() throws JposException {
    checkIsOpen();
    return enabled;
  }

  public void setDeviceEnabled(final boolean deviceEnabled) throws JposException {
    checkIsClaimed();
    if (deviceEnabled != enabled) {
      if (deviceEnabled) {
        getCommon().setDeviceEnabledTrue(powerNotify == JposConst.JPOS_PN_ENABLED);
      }
      else {
        getCommon().setDeviceEnabledFalse();
      }
      enabled = deviceEnabled;
    }
  }

  /**
   * In this stub the state is only ever closed or idle, whereas UnifiedPOS also reports busy while
   * the device is working and error after a failure.
   */
  public int getState() throws JposException {
    return opened ? JposConst.JPOS_S_IDLE : JposConst.JPOS_S_CLOSED;
  }

  public boolean getClaimed() throws JposException {
    checkIsOpen();
    return claimed;
  }

  public boolean getFreezeEvents() throws JposException {
    checkIsOpen();
    return freezeEvents;
  }

  /**
   * This stub only stores the flag because it queues no events; under UnifiedPOS, setting
   * FreezeEvents to true holds events back, and setting it to false delivers the held ones.
   */
  public void setFreezeEvents(final boolean freezeEvents) throws JposException {
    checkIsOpen();
    this.freezeEvents = freezeEvents;
  }

  public String getCheckHealthText() throws JposException {
    checkIsOpen();
    return checkHealthText;
  }

  public void checkHealth(final int level) throws JposException {
    checkIsEnabled();
    switch (level) {
    case JposConst.JPOS_CH_INTERNAL:
      checkHealthText = getCommon().checkHealthInternal();
      break;
    case JposConst.JPOS_CH_EXTERNAL:
      checkHealthText = getCommon().checkHealthExternal();
      break;
    case JposConst.JPOS_CH_INTERACTIVE:
      checkHealthText = getCommon().checkHealthInteractive();
      break;
    default:
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid checkHealth level " + level);
    }
  }

  /**
   * Command 999 lists the DirectIO commands of the device: their count goes to data[0] and the
   * descriptors are added to obj when it is a list. Every other command goes to the device.
   */
  @SuppressWarnings("unchecked")
  public void directIO(final int command, final int[] data, final Object obj) throws JposException {
    checkIsOpen();
    if (command == DIRECTIO_LIST_COMMANDS) {
      final List<DirectIOCommandDescriptor> commands = getCommon().directIO999();
      if (data != null && data.length > 0) {
        data[0] = commands == null ? 0 : commands.size();
      }
      if (commands != null && obj instanceof List) {
        ((List<Object>) obj).addAll(commands);
      }
    }
    else {
      getCommon().directIO(command, data, obj);
    }
  }

  public String getDeviceServiceDescription() throws JposException {
    checkIsOpen();
    final Package pkg = getClassForDeviceServiceVersionDetermination().getPackage();
    final String version = pkg == null ? null : pkg.getImplementationVersion();
    return getClassForDeviceServiceVersionDetermination().getSimpleName() + " UnifiedPOS 1.13 device service"
        + (version == null ? "" : ", version " + version);
  }

  public int getDeviceServiceVersion() throws JposException {
    return 1013000;
  }

  public String getPhysicalDeviceName() throws JposException {
    checkIsOpen();
    return getCommon().getPhysicalDeviceName();
  }

  public String getPhysicalDeviceDescription() throws JposException {
    checkIsOpen();
    return getCommon().getPhysicalDeviceDescription();
  }

  public int getCapPowerReporting() throws JposException {
    checkIsOpen();
    return getCommon().getCapPowerReporting();
  }

  public int getPowerNotify() throws JposException {
    checkIsOpen();
    return powerNotify;
  }

  public void setPowerNotify(final int powerNotify) throws JposException {
    checkIsOpen();
    if (enabled) {
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "PowerNotify cannot be changed while the device is enabled");
    }
    if (powerNotify != JposConst.JPOS_PN_DISABLED && powerNotify != JposConst.JPOS_PN_ENABLED) {
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid PowerNotify " + powerNotify);
    }
    if (powerNotify == JposConst.JPOS_PN_ENABLED && getCapPowerReporting() == JposConst.JPOS_PR_NONE) {
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "PowerNotify cannot be enabled as CapPowerReporting is none");
    }
    this.powerNotify = powerNotify;
  }

  /** No adapter reports power, so the power state is always unknown. */
  public int getPowerState() throws JposException {
    checkIsOpen();
    return JposConst.JPOS_PS_UNKNOWN;
  }

  public boolean getCapStatisticsReporting() throws JposException {
    checkIsOpen();
    return getStatistics().getCapStatisticsReporting();
  }

  public boolean getCapUpdateStatistics() throws JposException {
    checkIsOpen();
    return getStatistics().getCapUpdateStatistics();
  }

  public void resetStatistics(final String statisticsBuffer) throws JposException {
    checkIsEnabled();
    getStatistics().resetStatistics(statisticsBuffer);
  }

  public void retrieveStatistics(final String[] statisticsBuffer) throws JposException {
    checkIsEnabled();
    getStatistics().retrieveStatistics(statisticsBuffer);
  }

  public void updateStatistics(final String statisticsBuffer) throws JposException {
    checkIsEnabled();
    getStatistics().updateStatistics(statisticsBuffer);
  }

  public boolean getCapCompareFirmwareVersion() throws JposException {
    checkIsOpen();
    return getFirmware().getCapCompareFirmwareVersion();
  }

  public boolean getCapUpdateFirmware() throws JposException {
    checkIsOpen();
    return getFirmware().getCapUpdateFirmware();
  }

  public void compareFirmwareVersion(final String firmwareFileName, final int[] result) throws JposException {
    checkIsEnabled();
    getFirmware().compareFirmwareVersion(firmwareFileName, result);
  }

  public void updateFirmware(final String firmwareFileName) throws JposException {
    checkIsEnabled();
    getFirmware().updateFirmware(firmwareFileName);
  }
}
