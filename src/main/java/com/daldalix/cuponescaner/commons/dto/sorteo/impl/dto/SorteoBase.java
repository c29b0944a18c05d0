/*
 * Mutable holder of string fields for one draw, which every Sorteo* class here extends. Some
 * members reach one field under two names: setNombre and setFecha both write nombre, which
 * getNombre and getDrawId read back. setUrl and setProducto both write url. combinacionGanadora is
 * read only through getNumbers.
 */
package com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto;

public class SorteoBase {

    private String nombre;
    private String hora;
    private String url;
    private String fechaSorteo;
    private String combinacionGanadora;

    public String getFechaSorteo() {
        return fechaSorteo;
    }

    public String getNombre() {
        return nombre;
    }

    public String getUrl() {
        return url;
    }

    public String getHora() {
        return hora;
    }

    public void setFechaSorteo(String fechaSorteo) {
        this.fechaSorteo = fechaSorteo;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getDrawId() {
        return nombre;
    }

    public String getNumbers() {
        return combinacionGanadora;
    }

    /**
     * Whichever of setFecha or setNombre runs last decides what getDrawId and getNombre return.
     */
    public void setFecha(String fecha) {
        this.nombre = fecha;
    }

    public void setProducto(String producto) {
        this.url = producto;
    }

    public void setCombinacionGanadora(String combinacionGanadora) {
        this.combinacionGanadora = combinacionGanadora;
    }
}
