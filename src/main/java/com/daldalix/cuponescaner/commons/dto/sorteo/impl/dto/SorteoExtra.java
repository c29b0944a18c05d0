/*
 * Draw record adding weekday and remarks strings to the base fields; both are only written,
 * through their setters.
 */
package com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto;

public class SorteoExtra extends SorteoBase {

    private String observaciones;
    private String diaSemana;

    public void setDiaSemana(String diaSemana) {
        this.diaSemana = diaSemana;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }
}
