/*
 * Shows a list card with ten rows, Reintegro 0 to 9, each giving a count of appearances and a
 * percentage for one draw type. The constructor loads the first entry of the matching list in the
 * static EstadisticasActivity.sharedDto into a StatisticsData, so that shared object must be
 * filled before the card is built. initCardHeader titles the card by the same period type.
 * initChildren turns the loaded data into StatisticItem rows, and setupChildView copies each row's
 * strings into the card_estadistica_detail views.
 */
package com.daldalix.cuponescaner.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.activity.EstadisticasActivity;
import com.daldalix.cuponescaner.commons.dto.estadistica.impl.StatisticsData;
import com.daldalix.cuponescaner.commons.ennum.TipoAlerta;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

import java.util.ArrayList;
import java.util.List;

public class StatisticsCard extends CardWithList {

    /**
     * Loaded once in the constructor and read by initChildren. It stays null for any period type
     * other than the three handled, and initChildren then throws NullPointerException.
     */
    private StatisticsData statisticsData;
    private TipoAlerta periodType;

    public StatisticsCard(Context context, TipoAlerta periodType) {
        super(context);
        this.periodType = periodType;
        // Each case takes only element 0 of its list, so an empty list throws
        // IndexOutOfBoundsException here.
        switch(periodType){
            case Cuponazo:
                statisticsData = new StatisticsData();
                statisticsData.load(EstadisticasActivity.sharedDto.getCuponazo().get(0));
                break;
            case Diario:
                statisticsData = new StatisticsData();
                statisticsData.load(EstadisticasActivity.sharedDto.getDiario().get(0));
                break;
            case FinSemana:
                statisticsData = new StatisticsData();
                statisticsData.load(EstadisticasActivity.sharedDto.getFinSem().get(0));
                break;
        }
    }

    /**
     * Row layout for each child. It must hold the carddemo_est_term, carddemo_est_aparicion and
     * carddemo_est_porcent views that setupChildView looks up.
     */
    @Override
    public int getChildLayoutId() {
        return R.layout.card_estadistica_detail;
    }

    @Override
    protected void initCard() {

    }

    @Override
    protected CardHeader initCardHeader() {
        CardHeader header = new CardHeader(getContext());
        // Any period type other than the three cases leaves the header without a title.
        switch(periodType){
            case Cuponazo:
                header.setTitle("Estadísticas Cuponazo");
                break;
            case Diario:
                header.setTitle("Estadísticas Diario");
                break;
            case FinSemana:
                header.setTitle("Estadísticas Fin de Semana");
                break;
        }
        return header;
    }

    @Override
    protected List<ListObject> initChildren() {
        // Builds the ten rows in digit order, 0 first, and the title doubles as the object id, so
        // ids are unique. Each percentage getter must return non-null, since concat is called on
        // it; "12.5" becomes "12.5 %".
        List<ListObject> items = new ArrayList<>();

        StatisticItem term0= new StatisticItem(this);
        term0.title="Reintegro 0";
        term0.percentage=statisticsData.getPercentage0().concat(" %");
        term0.appearances=statisticsData.getAppearances0();
        term0.setObjectId(term0.title);
        items.add(term0);

        StatisticItem term1= new StatisticItem(this);
        term1.title="Reintegro 1";
        term1.percentage=statisticsData.getPercentage1().concat(" %");
        term1.appearances=statisticsData.getAppearances1();
        term1.setObjectId(term1.title);
        items.add(term1);

        StatisticItem term2= new StatisticItem(this);
        term2.title="Reintegro 2";
        term2.percentage=statisticsData.getPercentage2().concat(" %");
        term2.appearances=statisticsData.getAppearances2();
        term2.setObjectId(term2.title);
        // Only this row calls setSwipeable; the other nine keep whatever DefaultListObject sets.
        term2.setSwipeable(true);
        items.add(term2);

        StatisticItem term3= new StatisticItem(this);
        term3.title="Reintegro 3";
        term3.percentage=statisticsData.getPercentage3().concat(" %");
        term3.appearances=statisticsData.getAppearances3();
        term3.setObjectId(term3.title);
        items.add(term3);

        StatisticItem term4= new StatisticItem(this);
        term4.title="Reintegro 4";
        term4.percentage=statisticsData.getPercentage4().concat(" %");
        term4.appearances=statisticsData.getAppearances4();
        term4.setObjectId(term4.title);
        items.add(term4);

        StatisticItem term5= new StatisticItem(this);
        term5.title="Reintegro 5";
        term5.percentage=statisticsData.getPercentage5().concat(" %");
        term5.appearances=statisticsData.getAppearances5();
        term5.setObjectId(term5.title);
        items.add(term5);

        StatisticItem term6= new StatisticItem(this);
        term6.title="Reintegro 6";
        term6.percentage=statisticsData.getPercentage6().concat(" %");
        term6.appearances=statisticsData.getAppearances6();
        term6.setObjectId(term6.title);
        items.add(term6);

        StatisticItem term7= new StatisticItem(this);
        term7.title="Reintegro 7";
        term7.percentage=statisticsData.getPercentage7().concat(" %");
        term7.appearances=statisticsData.getAppearances7();
        term7.setObjectId(term7.title);
        items.add(term7);

        StatisticItem term8= new StatisticItem(this);
        term8.title="Reintegro 8";
        term8.percentage=statisticsData.getPercentage8().concat(" %");
        term8.appearances=statisticsData.getAppearances8();
        term8.setObjectId(term8.title);
        items.add(term8);

        StatisticItem term9= new StatisticItem(this);
        term9.title="Reintegro 9";
        term9.percentage=statisticsData.getPercentage9().concat(" %");
        term9.appearances=statisticsData.getAppearances9();
        term9.setObjectId(term9.title);
        items.add(term9);

        return items;
    }

    @Override
    public View setupChildView(int position, ListObject item, View convertView, ViewGroup parent) {

        // convertView is used with no null check and no inflation here, so it must already be the
        // row layout.
        TextView txtTermino = (TextView) convertView.findViewById(R.id.carddemo_est_term);
        TextView txtAparaciones = (TextView) convertView.findViewById(R.id.carddemo_est_aparicion);
        TextView txtPorcentaje = (TextView) convertView.findViewById(R.id.carddemo_est_porcent);

        // The cast holds because initChildren adds only StatisticItem objects.
        StatisticItem statisticItem =(StatisticItem) item;

        //Set text
        txtTermino.setText(statisticItem.title);
        txtAparaciones.setText(statisticItem.appearances);
        txtPorcentaje.setText(statisticItem.percentage);

        return convertView;
    }

    /**
     * List item holding a term with its appearances and percentage
     */
    public class StatisticItem extends DefaultListObject{
        /**
         * Filled directly by initChildren. percentage already ends in " %", and appearances is
         * shown as given.
         */
        public String percentage;
        public String appearances;
        public String title;


        public StatisticItem(Card parentCard) {
            super(parentCard);
            initDefaults();
        }

        private void initDefaults() {}

    }
}
