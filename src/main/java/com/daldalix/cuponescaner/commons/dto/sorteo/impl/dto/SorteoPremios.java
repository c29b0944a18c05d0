/*
 * Draw record holding prize amounts as strings. The setters for the second to ninth prizes remove
 * every occurrence of the text " €</td>" before storing, so "1.500,00 €</td>" is kept as
 * "1.500,00". The three importe setters and the codigo and suerte setters store their values
 * unchanged.
 */
package com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto;

public class SorteoPremios extends SorteoBase {

    private String importeTotal;
    private String importeParcial;
    private String importeBase;
    private String premioSegundo;
    private String premioTercero;
    private String premioCuarto;
    private String premioQuinto;
    private String premioSexto;
    private String premioSeptimo;
    private String premioOctavo;
    private String premioNoveno;
    private String codigo;
    private String suerte;

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setSuerte(String suerte) {
        this.suerte = suerte;
    }

    /**
     * Returns suerte, so for this type the reserve value is whatever setSuerte last stored.
     */
    public String getReserve() {
        return suerte;
    }

    /**
     * Strips the same text as setPremioSegundo, and a null argument fails the same way.
     */
    public void setPremioSexto(String premioSexto) {
        this.premioSexto = premioSexto.replace(" €</td>", "");
    }

    public void setPremioSeptimo(String premioSeptimo) {
        this.premioSeptimo = premioSeptimo.replace(" €</td>", "");
    }

    public void setPremioOctavo(String premioOctavo) {
        this.premioOctavo = premioOctavo.replace(" €</td>", "");
    }

    public void setPremioNoveno(String premioNoveno) {
        this.premioNoveno = premioNoveno.replace(" €</td>", "");
    }

    public String getImporteBase() {
        return importeBase;
    }

    public String getImporteTotal() {
        return importeTotal;
    }

    public String getImporteParcial() {
        return importeParcial;
    }

    public String getPremioSegundo() {
        return premioSegundo;
    }

    public String getPremioTercero() {
        return premioTercero;
    }

    public String getPremioCuarto() {
        return premioCuarto;
    }

    public String getPremioQuinto() {
        return premioQuinto;
    }

    public String getPremioSexto() {
        return premioSexto;
    }

    public String getPremioSeptimo() {
        return premioSeptimo;
    }

    public String getPremioOctavo() {
        return premioOctavo;
    }

    public String getPremioNoveno() {
        return premioNoveno;
    }

    public void setImporteBase(String importeBase) {
        this.importeBase = importeBase;
    }

    public void setImporteTotal(String importe) {
        this.importeTotal = importe;
    }

    public void setImporteParcial(String parcial) {
        this.importeParcial = parcial;
    }

    /**
     * String.replace removes all matches, not only a trailing one. A null argument throws
     * NullPointerException, while the importe setters accept null. Text without the exact
     * sequence, including its leading space, is stored unchanged; "10€</td>" is one example.
     */
    public void setPremioSegundo(String segundo) {
        this.premioSegundo = segundo.replace(" €</td>", "");
    }

    public void setPremioTercero(String tercero) {
        this.premioTercero = tercero.replace(" €</td>", "");
    }

    public void setPremioCuarto(String cuarto) {
        this.premioCuarto = cuarto.replace(" €</td>", "");
    }

    public void setPremioQuinto(String quinto) {
        this.premioQuinto = quinto.replace(" €</td>", "");
    }
}
