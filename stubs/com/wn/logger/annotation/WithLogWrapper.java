/*
 * Stand-in for the maker's logger annotations (com.wn.logger.annotation), which no registry
 * serves: marks a type whose calls are traced by a log wrapper.
 */
package com.wn.logger.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface WithLogWrapper {
}
