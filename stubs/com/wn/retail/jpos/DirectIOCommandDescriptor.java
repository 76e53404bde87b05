/*
 * Stand-in for the maker's JavaPOS framework (com.wn.retail.jpos), which no registry serves: the
 * element type of the DirectIO command list (directIO999); no adapter here lists a command.
 */
package com.wn.retail.jpos;

public final class DirectIOCommandDescriptor {
}
