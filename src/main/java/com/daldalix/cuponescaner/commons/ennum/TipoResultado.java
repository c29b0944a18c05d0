/*
 * Result kinds, each carrying a fixed string code set at construction.
 */
package com.daldalix.cuponescaner.commons.ennum;

public enum TipoResultado {

    NORMAL("1"),
    REINTEGRO("2"),
    ACIERTO("3");

    private final String codigo;

    TipoResultado(String codigo) {
        this.codigo = codigo;
    }

}
