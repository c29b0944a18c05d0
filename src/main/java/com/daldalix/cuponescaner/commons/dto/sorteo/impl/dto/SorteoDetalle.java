package com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto;

/**
 * Adds cupon, premio, importe and descripcion to the base draw fields. Each is a plain string kept
 * unchanged.
 */
public class SorteoDetalle extends SorteoBase {

    private String cupon;
    private String premio;
    private String importe;
    private String descripcion;
    private String reintegro;

    public String getReserve() {
        return reintegro;
    }

    public void setReintegro(String reintegro) {
        this.reintegro = reintegro;
    }

    public String getPremio() {
        return premio;
    }

    public String getImporte() {
        return importe;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setPremio(String premio) {
        this.premio = premio;
    }

    public void setImporte(String importe) {
        this.importe = importe;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setCupon(String cupon) {
        this.cupon = cupon;
    }

}
