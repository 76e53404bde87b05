/*
 * Stand-in for the maker's JavaPOS framework (com.wn.retail.jpos113), which no registry serves:
 * the common methods of a UnifiedPOS 1.13 device service.
 */
package com.wn.retail.jpos113;

import jpos.JposException;
import jpos.loader.JposServiceInstance;
import jpos.services.BaseService;

public interface IBaseService extends BaseService, JposServiceInstance {

  int getCapPowerReporting() throws JposException;

  int getPowerNotify() throws JposException;

  void setPowerNotify(int powerNotify) throws JposException;

  int getPowerState() throws JposException;

  boolean getCapStatisticsReporting() throws JposException;

  boolean getCapUpdateStatistics() throws JposException;

  void resetStatistics(String statisticsBuffer) throws JposException;

  void retrieveStatistics(String[] statisticsBuffer) throws JposException;

  void updateStatistics(String statisticsBuffer) throws JposException;

  boolean getCapCompareFirmwareVersion() throws JposException;

  boolean getCapUpdateFirmware() throws JposException;

  void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException;

  void updateFirmware(String firmwareFileName) throws JposException;
}
