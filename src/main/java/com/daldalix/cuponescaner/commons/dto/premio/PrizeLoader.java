/*
 * Single-method contract for filling a prize record from an untyped object.
 */
package com.daldalix.cuponescaner.commons.dto.premio;

public interface PrizeLoader {

    void load(Object o);
}
