/*
 * Stand-in for the maker's JavaPOS base library (com.wn.retail.jpos113base), which no registry
 * serves: encodes text in the Java charset of a code page.
 */
package com.wn.retail.jpos113base.utils;

import java.io.UnsupportedEncodingException;

public final class CharacterMapper {

  /** Code page 932 stands for the single-byte Katakana set of a display. */
  private static final int KATAKANA = 932;

  private CharacterMapper() {
  }

  public static byte[] toByteArray(final String text, final int codePage) throws UnsupportedEncodingException {
    return text.getBytes(codePage == KATAKANA ? "JIS_X0201" : "Cp" + codePage);
  }
}
