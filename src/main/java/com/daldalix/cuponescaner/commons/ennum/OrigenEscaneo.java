/*
 * Names the ways a scan can start, each paired with a fixed integer code.
 */
package com.daldalix.cuponescaner.commons.ennum;

public enum OrigenEscaneo {
    ESCANER(1),
    ESCANER_ACTIVITY(2),
    MANUAL(3);

    private final int codigo;

    OrigenEscaneo(int  codigo) {
        this.codigo = codigo;
    }

}
