/*
 * Lists result categories, each tagged with a one-character numeric string code returned by
 * getCodigo.
 */
package com.daldalix.cuponescaner.commons.ennum;

public enum TipoCategoria {

    CUPON("1"), TRIPLEX("2"), SUPERONCE("3"), MIDIA("4"), JACKPOT("5"), HISTORICO("6");

    private final String codigo;

    TipoCategoria(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() {
        return codigo;
    }
}
