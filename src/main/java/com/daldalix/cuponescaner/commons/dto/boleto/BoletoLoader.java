/*
 * Single-method contract: load copies data from an untyped source object.
 */
package com.daldalix.cuponescaner.commons.dto.boleto;

public interface BoletoLoader {

    void load(Object o);
}
