/*
 * Parsers add raw DTOs to the live lists returned by getBoletos, getPremios and getSorteos. Each
 * call of getBoleto, getPremio or getSorteo builds and fills a new loader, so nothing is cached
 * and list changes show in the next call. The caller chooses T, so the unchecked cast fails with
 * ClassCastException only where the result is assigned to a different type.
 */
package com.daldalix.cuponescaner.commons.dto;

import com.daldalix.cuponescaner.commons.dto.boleto.BoletoLoader;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.BoletoDetails;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.BoletoSimple;
import com.daldalix.cuponescaner.commons.dto.premio.PrizeLoader;
import com.daldalix.cuponescaner.commons.dto.premio.impl.PremioTriplex;
import com.daldalix.cuponescaner.commons.dto.premio.impl.PrizeDetails;
import com.daldalix.cuponescaner.commons.dto.premio.impl.PrizeSummary;
import com.daldalix.cuponescaner.commons.dto.sorteo.DrawLoader;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.DrawCollector;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.DrawDispatcher;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.DrawSummary;
import com.daldalix.cuponescaner.commons.ennum.TipoCategoria;
import java.util.ArrayList;
import java.util.List;

/**
 * What a parser read: the raw boleto, premio and sorteo DTOs, the message and the code ("0000"
 * until a parser sets another). The singular getters load the first item (a history: every sorteo)
 * into the loader its category implies, or return null when the list is empty.
 */
@SuppressWarnings("unchecked")
public class ResultDto {

    private final TipoCategoria categoria;
    /**
     * Final and handed out live, so the getters always return the same list and parsers fill it in
     * place.
     */
    private final List<Object> boletos = new ArrayList<>();
    private final List<Object> premios = new ArrayList<>();
    private final List<Object> sorteos = new ArrayList<>();
    private String codigo = "0000";
    private String mensaje;

    public ResultDto(TipoCategoria categoria) {
        this.categoria = categoria;
    }

    public List<Object> getBoletos() {
        return boletos;
    }

    public List<Object> getPremios() {
        return premios;
    }

    public List<Object> getSorteos() {
        return sorteos;
    }

    public <T> T getBoleto() {
        if (boletos.isEmpty()) return null;
        // CUPON gets BoletoSimple; every other category, null included, gets BoletoDetails.
        BoletoLoader boleto = categoria == TipoCategoria.CUPON ? new BoletoSimple() : new BoletoDetails();
        boleto.load(boletos.get(0));
        return (T) boleto;
    }

    public <T> T getPremio() {
        if (premios.isEmpty()) return null;
        // CUPON gets PrizeDetails, TRIPLEX gets PremioTriplex and any other category gets
        // PrizeSummary; the first DTO must fit the loader, since PremioTriplex, for one, casts it
        // to PremioTriplexDto.
        PrizeLoader premio = categoria == TipoCategoria.CUPON ? new PrizeDetails()
                : categoria == TipoCategoria.TRIPLEX ? new PremioTriplex() : new PrizeSummary();
        premio.load(premios.get(0));
        return (T) premio;
    }

    public <T> T getSorteo() {
        if (sorteos.isEmpty()) return null;
        // A history loads every sorteo into one DrawCollector in list order; the other categories
        // read only the first.
        if (categoria == TipoCategoria.HISTORICO) {
            DrawCollector historico = new DrawCollector();
            for (Object sorteo : sorteos) historico.load(sorteo);
            return (T) historico;
        }
        // CUPON gets DrawSummary; any other category gets DrawDispatcher.
        DrawLoader sorteo = categoria == TipoCategoria.CUPON ? new DrawSummary() : new DrawDispatcher();
        sorteo.load(sorteos.get(0));
        return (T) sorteo;
    }

    /**
     * Alias that returns the same kind of fresh loader as getPremio, and getDraw does the same for
     * getSorteo.
     */
    public <T> T getPrize() {
        return getPremio();
    }

    public <T> T getDraw() {
        return getSorteo();
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }
}
