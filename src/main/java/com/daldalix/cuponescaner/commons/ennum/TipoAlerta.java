/*
 * Alert kinds for push notifications, each with a numeric code, an Android notification channel id
 * and a channel title. FirebaseMessaging uses getCanal and getTitulo to register the channel and
 * build the notification. It uses the constant names as messaging topic names. buscarPorTexto maps
 * free text back to a constant by substring search.
 */
package com.daldalix.cuponescaner.commons.ennum;

public enum TipoAlerta {

    Diario(1, "cupon_diario_channel", "Alerta Cupon Diario"),
    Cuponazo(2, "cupon_cuponazo_channel", "Alerta Cuponazo"),
    FinSemana(3, "cupon_finsemana_channel", "Alerta Cupon Fin Semana"),
    Extra(4, "cupon_extra_channel", "Alerta Cupon Extra"),
    Default(5, "fcm_default_channel", "Alertas Generales"),
    Hiden(6, "fcm_hidden_channel", "Background Process"),
    MiDia(7, "cupon_midia_channel", "Alerta Mi Dia"),
    EuroJackpot(8, "cupon_jackpot_channel", "Alerta Eurojackpot"),
    SuperOnce1(9, "cupon_super1_channel", "Alerta Super Sorteo 1"),
    SuperOnce2(10, "cupon_super2_channel", "Alerta Super Sorteo 2"),
    SuperOnce3(11, "cupon_super3_channel", "Alerta Super Sorteo 3"),
    Triplex1(12, "cupon_triplex1_channel", "Alerta Triplex Sorteo 1"),
    Triplex2(13, "cupon_triplex2_channel", "Alerta Triplex Sorteo 2"),
    Triplex3(14, "cupon_triplex3_channel", "Alerta Triplex Sorteo 3"),
    Debug(98, "debug_channel", "Alerta Debug"),
    Debug2(99, "debug_channel2", "Alerta Debug 2");

    private final int codigo;
    private final String canal;
    private final String titulo;

    TipoAlerta(int codigo, String canal, String titulo) {
        this.codigo = codigo;
        this.canal = canal;
        this.titulo = titulo;
    }

    private static TipoAlerta valorPorDefecto() {
        return Default;
    }

    /**
     * Returns the first constant, in the order checked below, whose exact case-sensitive name
     * occurs anywhere in texto; null or no match gives Default. Example: "topic-Cuponazo" returns
     * Cuponazo, but "cuponazo" returns Default. Text that names two constants resolves to the
     * earlier check, so "Diario Extra" yields Diario.
     */
    public static TipoAlerta buscarPorTexto(String texto) {

        // Debug2 is tested before Debug because "Debug2" contains "Debug"; in the other order no
        // text could ever reach Debug2.
        if (null == texto)
            return valorPorDefecto();
        else if (texto.contains(Diario.name()))
            return Diario;
        else if (texto.contains(Cuponazo.name()))
            return Cuponazo;
        else if (texto.contains(FinSemana.name()))
            return FinSemana;
        else if (texto.contains(Extra.name()))
            return Extra;
        else if (texto.contains(Default.name()))
            return Default;
        else if (texto.contains(Hiden.name()))
            return Hiden;
        else if (texto.contains(MiDia.name()))
            return MiDia;
        else if (texto.contains(EuroJackpot.name()))
            return EuroJackpot;
        else if (texto.contains(Triplex1.name()))
            return Triplex1;
        else if (texto.contains(Triplex2.name()))
            return Triplex2;
        else if (texto.contains(Triplex3.name()))
            return Triplex3;
        else if (texto.contains(SuperOnce1.name()))
            return SuperOnce1;
        else if (texto.contains(SuperOnce2.name()))
            return SuperOnce2;
        else if (texto.contains(SuperOnce3.name()))
            return SuperOnce3;
        else if (texto.contains(Debug2.name()))
            return Debug2;
        else if (texto.contains(Debug.name()))
            return Debug;
        else
            return valorPorDefecto();
    }

    /**
     * The channel id FirebaseMessaging gives to both the notification builder and the
     * NotificationChannel it registers.
     */
    public String getCanal() {
        return canal;
    }

    public String getTitulo() {
        return this.titulo;
    }
}
