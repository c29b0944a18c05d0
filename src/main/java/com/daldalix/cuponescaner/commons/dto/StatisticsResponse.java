/*
 * The three lists start empty and are final, so parsers fill them in place through their getters.
 * Each holds CuponStatistics items of the kind StatisticsData wraps.
 */
package com.daldalix.cuponescaner.commons.dto;

import com.daldalix.cuponescaner.commons.dto.estadistica.impl.dto.CuponStatistics;
import java.util.ArrayList;
import java.util.List;

/**
 * Statistics answer: one list per draw type, codigo "0000" until a parser sets another.
 */
public class StatisticsResponse {

    private final List<CuponStatistics> cuponazo = new ArrayList<>();
    private final List<CuponStatistics> diario = new ArrayList<>();
    private final List<CuponStatistics> finSem = new ArrayList<>();
    private String codigo = "0000";
    private String mensaje;

    public List<CuponStatistics> getCuponazo() {
        return cuponazo;
    }

    public List<CuponStatistics> getDiario() {
        return diario;
    }

    public List<CuponStatistics> getFinSem() {
        return finSem;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }
}
