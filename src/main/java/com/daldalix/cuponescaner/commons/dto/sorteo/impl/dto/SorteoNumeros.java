/*
 * Draw record storing twelve numbers, a stars string and a date, each as a separate string. Two
 * setters also feed the base class. setFecha copies the date into the base name field.
 * setCombinacion writes only the base winning combination, so it is read back through getNumbers
 * and not through a field declared here.
 */
package com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto;

public class SorteoNumeros extends SorteoBase {

    /**
     * Kept alongside the base nombre. setFecha writes both, but a direct setNombre changes only
     * the base copy, so getFecha and getDrawId can then differ.
     */
    private String fecha;
    private String numero1;
    private String numero2;
    private String numero3;
    private String numero4;
    private String numero5;
    private String numero6;
    private String numero7;
    private String numero8;
    private String numero9;
    private String numero10;
    private String numero11;
    private String numero12;
    private String estrellas;

    public void setNumero5(String numero5) {
        this.numero5 = numero5;
    }

    public void setNumero6(String numero6) {
        this.numero6 = numero6;
    }

    public void setNumero7(String numero7) {
        this.numero7 = numero7;
    }

    public void setNumero8(String numero8) {
        this.numero8 = numero8;
    }

    public void setNumero9(String numero9) {
        this.numero9 = numero9;
    }

    public void setNumero10(String numero10) {
        this.numero10 = numero10;
    }

    public void setNumero11(String numero11) {
        this.numero11 = numero11;
    }

    public void setNumero12(String numero12) {
        this.numero12 = numero12;
    }

    public String getFecha() {
        return fecha;
    }

    public String getNumero1() {
        return numero1;
    }

    public String getNumero2() {
        return numero2;
    }

    public String getNumero3() {
        return numero3;
    }

    public String getNumero4() {
        return numero4;
    }

    public String getNumero5() {
        return numero5;
    }

    public String getNumero6() {
        return numero6;
    }

    public String getNumero7() {
        return numero7;
    }

    public String getNumero8() {
        return numero8;
    }

    public String getNumero9() {
        return numero9;
    }

    public String getNumero10() {
        return numero10;
    }

    public String getNumero11() {
        return numero11;
    }

    public String getNumero12() {
        return numero12;
    }

    /**
     * Stores the date twice: in the local fecha read by getFecha, and, through the base setFecha
     * it overrides, in the base nombre read by getNombre and getDrawId. Example: setFecha("X")
     * makes getFecha, getNombre and getDrawId all return "X"; without the super call getDrawId
     * would stay null for this type.
     */
    public void setFecha(String fecha) {
        this.fecha = fecha;
        super.setFecha(fecha);
    }

    public String getEstrellas() {
        return estrellas;
    }

    public void setEstrellas(String estrellas) {
        this.estrellas = estrellas;
    }

    /**
     * No local field is written; the value comes back only through getNumbers, and a later
     * setCombinacionGanadora call replaces it.
     */
    public void setCombinacion(String combinacion) {
        setCombinacionGanadora(combinacion);
    }

    public void setNumero1(String numero1) {
        this.numero1 = numero1;
    }

    public void setNumero2(String numero2) {
        this.numero2 = numero2;
    }

    public void setNumero3(String numero3) {
        this.numero3 = numero3;
    }

    public void setNumero4(String numero4) {
        this.numero4 = numero4;
    }
}
