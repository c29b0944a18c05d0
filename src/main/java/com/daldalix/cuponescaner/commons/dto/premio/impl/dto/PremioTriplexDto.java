/*
 * Four strings filled through setters; PremioTriplex.load reads the c1 pair through getEurosC1 and
 * getMensajeC1. Values are kept as given and stay null until set.
 */
package com.daldalix.cuponescaner.commons.dto.premio.impl.dto;

/**
 * A Triplex prize: euros and message for the first combination (c1) and for the total (t).
 */
public class PremioTriplexDto {

    private String eurosC1;
    private String mensajeC1;
    private String eurosT;
    private String mensajeT;

    public String getEurosC1() {
        return eurosC1;
    }

    public String getMensajeC1() {
        return mensajeC1;
    }

    public void setEurosC1(String eurosC1) {
        this.eurosC1 = eurosC1;
    }

    public void setMensajeC1(String mensajeC1) {
        this.mensajeC1 = mensajeC1;
    }

    public void setEurosT(String eurosT) {
        this.eurosT = eurosT;
    }

    public void setMensajeT(String mensajeT) {
        this.mensajeT = mensajeT;
    }
}
