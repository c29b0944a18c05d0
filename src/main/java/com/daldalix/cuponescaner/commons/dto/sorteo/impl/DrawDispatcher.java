/*
 * Holds one draw's data in a single flat record, whatever the game. load tests the argument's
 * runtime class against five Sorteo types and runs the matching fill. That fill casts the
 * argument, tags game with a fixed name, and maps the type's getters onto drawId, number, bonus,
 * reserve and the ordinal fields first to twelfth. The ordinal fields are shared: each fill writes
 * only some of them and leaves the rest as a previous load set them. Getters then read the result,
 * with getEscrutinio returning third.
 */
package com.daldalix.cuponescaner.commons.dto.sorteo.impl;

import com.daldalix.cuponescaner.commons.dto.sorteo.DrawLoader;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoBase;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoDetalle;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoExtra;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoNumeros;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoPremios;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoResumen;

public class DrawDispatcher implements DrawLoader {

    /**
     * Every fill sets drawId, game and number; the remaining fields depend on which fill ran last.
     */
    private String drawId;
    private String number;
    private String game;
    private String bonus;
    private String reserve;
    /**
     * first to twelfth hold per-tier values, and which tier each one means depends on the fill:
     * first is aciertos7 for the legacy draw but premioSegundo for MiDia.
     */
    private String first;
    private String second;
    private String third;
    private String forth;
    private String fifth;
    private String sixth;
    private String seventh;
    private String eighth;
    private String ninth;
    private String tenth;
    private String eleventh;
    private String twelfth;

    /**
     * Maps the three tiers in descending order, first=aciertos7, second=aciertos6 and
     * third=aciertos5, and leaves forth to twelfth untouched.
     */
    @Deprecated
    private void fillFromLegacy(Object o) {
        SorteoDetalle detalle = (SorteoDetalle) o;
        this.drawId = detalle.getDrawId();
        // game records which fill ran; this fill's tag is the literal below.
        this.game="739";
        this.number = detalle.getNumbers();
        this.bonus = null;
        this.reserve = detalle.getReserve();
        this.first = detalle.getAciertos7();
        this.second = detalle.getAciertos6();
        this.third = detalle.getAciertos5();
    }

    private void fillFromSuperOnce(Object o) {
        // Only the drawId and numbers getters of SorteoBase are read, so every ordinal field keeps
        // its previous value.
        SorteoBase extra = (SorteoExtra) o;
        this.drawId = extra.getDrawId();
        this.game="SuperOnce";
        this.number = extra.getNumbers();
        this.bonus = null;
        this.reserve = null;
    }

    private void fillFromTriplex(Object o) {
        SorteoResumen summary = (SorteoResumen) o;
        this.drawId = summary.getDrawId();
        this.game="Triplex";
        // number is built from codigo, titulo and subtitulo in that order; no ordinal field is
        // written.
        this.number = summary.getCodigo() + summary.getTitulo() + summary.getSubtitulo();
        this.bonus = null;
        this.reserve = null;
    }

    private void fillFromJackpot(Object o) {
        SorteoNumeros numeros = (SorteoNumeros) o;
        this.drawId = numeros.getDrawId();
        this.game="JackPot";
        this.number = numeros.getNumbers();
        // bonus takes the stars only here. The other fills set it to null, except MiDia, which
        // leaves it untouched.
        this.bonus = numeros.getEstrellas();
        // Jackpot is the only fill that writes all twelve ordinal fields, through setters that
        // simply assign.
        this.setFirst(numeros.getNumero1());
        this.setSecond(numeros.getNumero2());
        this.setThird(numeros.getNumero3());
        this.setForth(numeros.getNumero4());
        this.setFifth(numeros.getNumero5());
        this.setSixth(numeros.getNumero6());
        this.setSeventh(numeros.getNumero7());
        this.setEighth(numeros.getNumero8());
        this.setNinth(numeros.getNumero9());
        this.setTenth(numeros.getNumero10());
        this.setEleventh(numeros.getNumero11());
        this.setTwelfth(numeros.getNumero12());
        this.reserve = null;
    }

    private void fillFromMidia(Object o) {
        SorteoPremios premios = (SorteoPremios) o;
        this.drawId = premios.getDrawId();
        this.game="MiDia";
        // MiDia sets reserve from the premios data and leaves bonus and ninth to twelfth
        // untouched.
        this.reserve = premios.getReserve();
        // number is built from the three importe values in total, partial, base order.
        this.number = premios.getImporteTotal() + premios.getImporteParcial() + premios.getImporteBase();
        // The tiers are shifted by one: first takes premioSegundo, and eighth takes premioNoveno.
        this.first = premios.getPremioSegundo();
        this.second = premios.getPremioTercero();
        this.third = premios.getPremioCuarto();
        this.forth = premios.getPremioQuinto();
        this.fifth = premios.getPremioSexto();
        this.sixth = premios.getPremioSeptimo();
        this.seventh = premios.getPremioOctavo();
        this.eighth = premios.getPremioNoveno();
    }

    public void setSeventh(String seventh) {
        this.seventh = seventh;
    }

    public void setEighth(String eighth) {
        this.eighth = eighth;
    }

    public void setNinth(String ninth) {
        this.ninth = ninth;
    }

    public void setTenth(String tenth) {
        this.tenth = tenth;
    }

    public void setEleventh(String eleventh) {
        this.eleventh = eleventh;
    }

    public void setTwelfth(String twelfth) {
        this.twelfth = twelfth;
    }

    /**
     * The checks run in this order and only the first match fills, so if one of these types
     * extended another the earlier branch would win. Null or any other type changes nothing, game
     * included.
     */
    @Override
    public void load(Object o) {
        if (o instanceof SorteoResumen) {
            this.fillFromTriplex(o);
        } else if (o instanceof SorteoExtra) {
            this.fillFromSuperOnce(o);
        } else if (o instanceof SorteoNumeros) {
            this.fillFromJackpot(o);
        } else if (o instanceof SorteoPremios) {
            this.fillFromMidia(o);
        } else if (o instanceof SorteoDetalle) {
            this.fillFromLegacy(o);
        }
    }

    public String getNumbers() {
        return this.number;
    }

    public String getBonus() {
        return this.bonus;
    }

    public String getDrawId() {
        return this.drawId;
    }


    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }


    public String getThird() {
        return this.third;
    }

    public String getForth() {
        return this.forth;
    }

    public String getFifth() {
        return this.fifth;
    }

    public String getSixth() {
        return this.sixth;
    }

    public String getSeventh() {
        return this.seventh;
    }

    public String getEighth() {
        return this.eighth;
    }

    public String getNinth() {
        return this.ninth;
    }

    public String getTenth() {
        return this.tenth;
    }

    public String getEleventh() {
        return this.eleventh;
    }

    public String getTwelfth() {
        return this.twelfth;
    }

    public String getGame() {
        return game;
    }

    public String getReserve() {
        return this.reserve;
    }

    // 7/39: the lowest tier (aciertos5) reads "0" until the draw is scrutinised.
    public String getEscrutinio() {
        // For other games this is whatever their fill put in third, such as premioCuarto after
        // MiDia or numero3 after Jackpot; after SuperOnce or Triplex it keeps the previous load's
        // value.
        return this.third;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public void setForth(String forth) {
        this.forth = forth;
    }

    public void setFifth(String fifth) {
        this.fifth = fifth;
    }

    public void setSixth(String sixth) {
        this.sixth = sixth;
    }
}
