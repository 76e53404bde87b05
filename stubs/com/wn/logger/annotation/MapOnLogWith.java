/*
 * Stand-in for the maker's logger annotations (com.wn.logger.annotation), which no registry
 * serves: names the static method that turns a parameter or return value into log text.
 */
package com.wn.logger.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER, ElementType.METHOD})
public @interface MapOnLogWith {
  String value();
}
