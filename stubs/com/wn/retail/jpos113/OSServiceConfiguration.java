/*
 * Stand-in for the maker's JavaPOS framework (com.wn.retail.jpos113), which no registry serves:
 * the configuration of one logical device, read from its entry in the JavaPOS entry registry
 * (jpos.xml). Values may arrive as strings or as typed values.
 */
package com.wn.retail.jpos113;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;

public final class OSServiceConfiguration {

  private static JposEntryRegistry entryRegistry;

  private final JposEntry entry;

  public static void setEntryRegistry(final JposEntryRegistry registry) {
    entryRegistry = registry;
  }

  /**
   * @throws JposException JPOS_E_NOSERVICE if the registry holds no entry for the logical name.
   */
  public OSServiceConfiguration(final String logicalName) throws JposException {
    entry = entryRegistry == null ? null : entryRegistry.getJposEntry(logicalName);
    if (entry == null) {
      throw new JposException(JposConst.JPOS_E_NOSERVICE, "no configuration for logical name '" + logicalName + "'");
    }
  }

  /** @return the value as a string, or null if the entry has no such property. */
  public String getValue(final String key) {
    final Object value = entry.getPropertyValue(key);
    return value == null ? null : value.toString();
  }

  public String getMandatoryStringValue(final String key) throws JposException {
    final String value = getValue(key);
    if (value == null) {
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "missing mandatory configuration property '" + key + "'");
    }
    return value;
  }

  public String getOptionalValue(final String key, final String defaultValue) {
    final String value = getValue(key);
    return value == null ? defaultValue : value;
  }

  public int getOptionalValue(final String key, final int defaultValue) throws JposException {
    final Object value = entry.getPropertyValue(key);
    if (value == null) {
      return defaultValue;
    }
    if (value instanceof Number) {
      return ((Number) value).intValue();
    }
    try {
      return Integer.parseInt(value.toString().trim());
    }
    catch (final NumberFormatException e) {
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "configuration property '" + key + "' = '" + value
          + "' is no integer", e);
    }
  }

  public boolean getOptionalValue(final String key, final boolean defaultValue) {
    final Object value = entry.getPropertyValue(key);
    if (value == null) {
      return defaultValue;
    }
    return value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.parseBoolean(value.toString().trim());
  }
}
