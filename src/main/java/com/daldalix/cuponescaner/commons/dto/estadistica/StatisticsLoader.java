/*
 * Single-method contract: load takes an untyped source object to copy from.
 */
package com.daldalix.cuponescaner.commons.dto.estadistica;

public interface StatisticsLoader {

    void load(Object o);

}
