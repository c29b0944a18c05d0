/*
 * Draw record that adds weekday, hit-count and reintegro strings to the base fields, each stored
 * exactly as passed.
 */
package com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto;

/**
 * Adds diaSemana, aciertos5, aciertos6 and aciertos7 to the base draw fields. Each is a plain
 * string kept unchanged.
 */
public class SorteoDetalle extends SorteoBase {

    private String diaSemana;
    private String aciertos5;
    private String aciertos6;
    private String aciertos7;
    private String reintegro;

    /**
     * Returns reintegro, so callers reading the reserve get whatever setReintegro last stored, or
     * null if it was never called.
     */
    public String getReserve() {
        return reintegro;
    }

    public void setReintegro(String reintegro) {
        this.reintegro = reintegro;
    }

    public String getAciertos5() {
        return aciertos5;
    }

    public String getAciertos6() {
        return aciertos6;
    }

    public String getAciertos7() {
        return aciertos7;
    }

    public void setAciertos5(String aciertos5) {
        this.aciertos5 = aciertos5;
    }

    public void setAciertos6(String aciertos6) {
        this.aciertos6 = aciertos6;
    }

    public void setAciertos7(String aciertos7) {
        this.aciertos7 = aciertos7;
    }

    public void setDiaSemana(String diaSemana) {
        this.diaSemana = diaSemana;
    }

}
