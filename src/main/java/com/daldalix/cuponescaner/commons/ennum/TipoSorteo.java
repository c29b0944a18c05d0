/*
 * Draw kinds with integer codes; buscarPorCodigo turns a stored code back into a constant.
 */
package com.daldalix.cuponescaner.commons.ennum;

public enum TipoSorteo {

    EURO(5), SUPER(4), SIETE39(3), MANUAL(2), ESCANER(1);

    private final int codigo;

    TipoSorteo(int codigo) {
        this.codigo = codigo;
    }

    private static TipoSorteo valorPorDefecto() {
        return SIETE39;
    }

    /**
     * Compares the argument with each constant's code in turn. Any other value, such as 0 or 6,
     * returns SIETE39, never null.
     */
    public static TipoSorteo buscarPorCodigo(int codigo) {
        if (EURO.getCodigo() == codigo)
            return EURO;
        else if (SUPER.getCodigo() == codigo)
            return SUPER;
        else if (SIETE39.getCodigo() == codigo)
            return SIETE39;
        else if (MANUAL.getCodigo() == codigo)
            return MANUAL;
        else if (ESCANER.getCodigo() == codigo)
            return ESCANER;
        else
            return valorPorDefecto();
    }

    public int getCodigo() {
        return codigo;
    }
}
