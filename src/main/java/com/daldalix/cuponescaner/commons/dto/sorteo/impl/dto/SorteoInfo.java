package com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto;

/**
 * Adds dia, mes, anio, bote and combinacion as separate strings. Nothing here checks that dia, mes
 * and anio form a valid date.
 */
public class SorteoInfo extends SorteoBase {

    private String dia;
    private String mes;
    private String anio;
    private String bote;
    private String combinacion;

    public String getDia() {
        return dia;
    }

    public String getMes() {
        return mes;
    }

    public String getBote() {
        return bote;
    }

    public String getAnio() {
        return anio;
    }

    public String getCombinacion() {
        return combinacion;
    }

    public void setDia(String dia) {
        this.dia = dia;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public void setBote(String bote) {
        this.bote = bote;
    }

    public void setAnio(String anio) {
        this.anio = anio;
    }

    public void setCombinacion(String combinacion) {
        this.combinacion = combinacion;
    }
}
