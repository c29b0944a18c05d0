/*
 * Fetches a history document for an already encoded query and turns up to ten of the root's child
 * elements into SorteoInfo entries on a ResultDto tagged HISTORICO. For each visited element it
 * gathers the fecha and texto child texts and hands both to TicketParser.parseTicket, which builds
 * the entry. Element names are not checked, and nothing in the response sets codigo or mensaje;
 * only a failure sets codigo 0001.
 */
package com.daldalix.cuponescaner.launcher.parser;

import android.util.Log;

import com.daldalix.cuponescaner.commons.TicketParser;
import com.daldalix.cuponescaner.commons.AppConstants;
import com.daldalix.cuponescaner.commons.dto.ResultDto;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoInfo;
import com.daldalix.cuponescaner.commons.ennum.TipoCategoria;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HistoricoDomParser {

    public static ResultDto parse(String query) {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            // Reject DOCTYPE declarations so external entities are never resolved
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Not supported by this parser
        }
        DocumentBuilder dBuilder;
        // Created before the try so the catch can return it with any entries parsed before a
        // failure.
        ResultDto result = new ResultDto(TipoCategoria.HISTORICO);
        URL url = null;
        NodeList nLConsulta;

        try {
            String host = AppConstants.ready ? "https://backend0.example" : "https://backend.example";
            // The query is appended verbatim, so it must already be encoded; a null query makes
            // concat throw, which gives codigo 0001 and no sorteos.
            url = new URL(host + "/.doHist?".concat(query));

            Log.i("ParseDomHistorico.parse()", "URL: " + url);

            dBuilder = dbFactory.newDocumentBuilder();
            Document doc;
            // try-with-resources closes the stream after parsing; a network or HTTP error throws
            // here and ends in the catch.
            try (InputStream is = url.openConnection().getInputStream()) {
                doc = dBuilder.parse(is);
            }

            nLConsulta = doc.getDocumentElement().getChildNodes();

            // Odd indexes only, expecting whitespace text nodes between elements; together with
            // the i < 21 test below, that means indexes 1, 3, ..., 19.
            for (int i = 1; i < nLConsulta.getLength(); i = i + 2) {

                Node nodoEle = nLConsulta.item(i);
                NodeList nL = nodoEle.getChildNodes();

                // Only the first ten entries are read
                if (nodoEle.getNodeName() != null && i < 21) {
                    // Empty defaults mean a missing fecha or texto child reaches parseTicket as an
                    // empty string.
                    String fechaSorteo = "";
                    String historicoTexto = "";
                    for (int j = 1; j < nL.getLength(); j = j + 2) {
                        Node node = nL.item(j);
                        String nodeName = node.getNodeName();
                        switch (nodeName) {
                            case "fecha":
                                fechaSorteo = TicketParser.getNodeText(node);
                                break;
                            case "texto":
                                historicoTexto = TicketParser.getNodeText(node);
                                break;
                        }
                    }
                    // Each visited element adds one entry, even when it had neither child.
                    SorteoInfo sorteoInfo = TicketParser.parseTicket(fechaSorteo, historicoTexto);
                    result.getSorteos().add(sorteoInfo);

                }
            }
        } catch (Exception e) {
            // Sorteos parsed before the failure are kept.
            result.setCodigo("0001");
        }
        return result;
    }
}
