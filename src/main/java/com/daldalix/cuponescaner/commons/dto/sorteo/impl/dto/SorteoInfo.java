/*
 * Plain getter-setter class; each getter returns the last value set, or null if its setter was
 * never called.
 */
package com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto;

/**
 * Adds dia, numero, serie, bote and combinacion as separate strings.
 */
public class SorteoInfo extends SorteoBase {

    private String dia;
    private String numero;
    private String serie;
    private String bote;
    private String combinacion;

    public String getDia() {
        return dia;
    }

    public String getNumero() {
        return numero;
    }

    public String getBote() {
        return bote;
    }

    public String getSerie() {
        return serie;
    }

    public String getCombinacion() {
        return combinacion;
    }

    public void setDia(String dia) {
        this.dia = dia;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setBote(String bote) {
        this.bote = bote;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    /**
     * combinacion is a field of its own: this setter leaves the base combinacionGanadora alone, so
     * getNumbers stays null unless setCombinacionGanadora is called.
     */
    public void setCombinacion(String combinacion) {
        this.combinacion = combinacion;
    }
}
