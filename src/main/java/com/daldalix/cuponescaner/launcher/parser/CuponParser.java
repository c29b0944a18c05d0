/*
 * Builds a CUPON-category ResultDto by fetching an XML document over HTTPS and mapping its
 * elements onto DTOs. parseCupon appends the caller's query string to a fixed service path, opens
 * the connection and parses the whole response into a DOM. It then walks the root's children: each
 * cupon, premio and sorteo element becomes one DTO appended to the matching list in the result,
 * while codigo and mensaje set single fields. Any failure along the way, including a premio
 * message that signals a draw error, sets the code to "0001" and returns whatever had been
 * collected so far.
 */
package com.daldalix.cuponescaner.launcher.parser;

import static com.daldalix.cuponescaner.commons.TicketParser.getNodeText;

import com.daldalix.cuponescaner.commons.AppConstants;
import com.daldalix.cuponescaner.commons.dto.ResultDto;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.dto.BoletoExtendedDto;
import com.daldalix.cuponescaner.commons.dto.premio.impl.dto.PrizeCuponInfo;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoInfo;
import com.daldalix.cuponescaner.commons.ennum.TipoCategoria;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CuponParser {

    /**
     * queryParams is appended verbatim after the "?", so the caller must pass it already shaped as
     * a query string; failures inside the request block come back as code "0001" rather than as an
     * exception.
     */
    public static ResultDto parseCupon(String queryParams){

        // The features are set on the factory before any builder exists, because the builder
        // created later takes its configuration from the factory at creation time.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // no resolver entidades externas del XML recibido
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // el parser no admite estas opciones
        }
        // The result is created before the try block so that it can still be returned, with
        // whatever it holds, after a failure.
        ResultDto result = new ResultDto(TipoCategoria.CUPON);
        // The host depends only on the static AppConstants.ready flag, which is read once per
        // call.
        final String baseUrl = AppConstants.ready ? "https://oncewebengine0.appspot.com" : "https://oncewebengine.appspot.com";

        try {
            String serviceUrl = baseUrl + "/.do?";
            // The parameter is reused to hold the full URL; for example, "a=1&b=2" becomes baseUrl
            // + "/.do?a=1&b=2".
            queryParams = serviceUrl.concat(queryParams);
            URL u = new URL(queryParams);
            Log.i("ParseDom.parse()", "URL: " + u);
            URLConnection uc = u.openConnection();

            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document doc;
            // The whole response is parsed into the DOM before the stream closes, so the walk
            // below does no further network reads.
            try (InputStream is = uc.getInputStream()) {
                doc = builder.parse(is);
            }

            Element elem = doc.getDocumentElement();
            NodeList pairs = elem.getChildNodes();
            // se recorren solo los indices impares, saltando los nodos de texto entre elementos
            for (int i = 1; i < pairs.getLength(); i++, i++) {
                Node currentChild;
                Node currentNode;
                NodeList infoProperties;
                //obtiene los NODE
                currentNode = pairs.item(i);

                //esta almacena la lista de los hijos del nodo
                infoProperties = currentNode.getChildNodes();

                // Names are compared case-sensitively, and elements with any other name fall
                // through every branch and are ignored.
                if ("cupon".equals(currentNode.getNodeName())) {

                    BoletoExtendedDto boletoUsuario = new BoletoExtendedDto();
                    // This uses the same odd-index stepping inside the element; child tags not
                    // listed in the switch are skipped, and a repeated tag overwrites the earlier
                    // value.
                    for(int j=1;j<infoProperties.getLength();j++,j++) {

                        currentChild = infoProperties.item(j);

                        String nodeName = currentChild.getNodeName();
                        switch(nodeName) {

                            case "fecha": boletoUsuario.setFecha(getNodeText(currentChild)); break;
                            case "numero": boletoUsuario.setNumero(getNodeText(currentChild)); break;
                            case "serie": boletoUsuario.setSerie(getNodeText(currentChild)); break;

                        }
                    }
                    // A DTO is appended for every cupon element, even one in which no child
                    // matched.
                    result.getBoletos().add(boletoUsuario);
                

                } else if ("premio".equals(currentNode.getNodeName())){
                    PrizeCuponInfo premio = new PrizeCuponInfo();
                    for(int k=1;k<infoProperties.getLength();k++,k++) {
                        
                        currentChild = infoProperties.item(k);

                        String nodeName = currentChild.getNodeName();
                        switch(nodeName) {
                            case "tipoSorteo":  premio.setTipoSorteo(getNodeText(currentChild)); break;
                            case "euros": premio.setEuros(getNodeText(currentChild)); break;
                            case "mensaje":
                                String premioEntrada = getNodeText(currentChild);
                                // An exact "Error sorteo entrada" message aborts the whole walk
                                // through the catch below, so this premio is never added and the
                                // code becomes "0001".
                                if ("Error sorteo entrada".equals(premioEntrada)) throw new Exception();
                                premio.setMensaje(premioEntrada); break;
                            case "euros_paga": premio.setEurosPaga(getNodeText(currentChild)); break;
                            case "mensaje_paga": premio.setMensajePaga(getNodeText(currentChild)); break;
                            case "euros_XXL":premio.setEurosXxl(getNodeText(currentChild)); break;


                        }
                    }
                    // The premio is added only after all its children have been read.
                    result.getPremios().add(premio);
                    
                } else if ("sorteo".equals(currentNode.getNodeName())){
                    SorteoInfo sorteo = new SorteoInfo();

                    for(int l=1;l<infoProperties.getLength();l++,l++) {
                        
                        currentChild = infoProperties.item(l);

                        String nodeName = currentChild.getNodeName();
                        switch(nodeName) {

                            case "diaSemana": sorteo.setDia(getNodeText(currentChild)); break;
                            case "producto": sorteo.setProducto(getNodeText(currentChild)); break;
                            case "numerosAdicionales": sorteo.setBote(getNodeText(currentChild)); break;
                            case "serie": sorteo.setSerie(getNodeText(currentChild)); break;
                            case "numeroPremiado": sorteo.setNumero(getNodeText(currentChild)); break;
                            case "fecha": sorteo.setFecha(getNodeText(currentChild)); break;
                            case "seriesAdicionales": sorteo.setCombinacion(getNodeText(currentChild)); break;

                        }
                        
                    }

                    result.getSorteos().add(sorteo);
                    
                } else if ("codigo".equals(currentNode.getNodeName())){

                    // This value stands unless a later exception replaces it with "0001".
                    result.setCodigo(getNodeText(currentNode));

                } else if ("mensaje".equals(currentNode.getNodeName())){

                    // This reads the first child's value directly; an empty mensaje element has no
                    // first child, and the resulting NullPointerException is caught, setting the
                    // code to "0001".
                    String v = currentNode.getFirstChild().getNodeValue();
                    result.setMensaje(v);
                }
            }

        } catch (Exception e) {
            // Bad URLs, network errors, XML errors, the draw-error message and null children all
            // end here; items already added to the lists stay in the result.
            result.setCodigo("0001");
        }

        return result;
    }
}
