/*
 * Summary record for a draw, adding code, title, subtitle, state and day strings to the base
 * fields.
 */
package com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto;

public class SorteoResumen extends SorteoBase {

    private String codigo;
    private String titulo;
    private String subtitulo;
    private String estado;
    private String dia;

    public void setDia(String dia) {
        this.dia = dia;
    }

    /**
     * setNum1, setNum2 and setNum3 write codigo, titulo and subtitulo, the same fields that
     * setCodigo, setTitulo and setSubtitulo write. For each pair, the setter that runs last wins.
     */
    public void setNum1(String num1) {
        this.codigo = num1;
    }

    public void setNum2(String num2) {
        this.titulo = num2;
    }

    public void setNum3(String num3) {
        this.subtitulo = num3;
    }

    public String getSubtitulo() {
        return subtitulo;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setSubtitulo(String subtitulo) {
        this.subtitulo = subtitulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
}
