package com.daldalix.cuponescaner.commons.dto.sorteo;

/**
 * Implementations either cast o, dispatch on its class, or collect it.
 */
public interface DrawLoader {

    void load(Object o);
}
