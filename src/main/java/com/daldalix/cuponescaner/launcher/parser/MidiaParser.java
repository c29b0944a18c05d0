/*
 * Builds a MIDIA-category ResultDto from an XML response fetched over HTTPS, following the same
 * request-then-walk flow as CuponParser but with a different service path and element names. Each
 * boleto element becomes a LegacyBoletoDto, each premio a PremioDto and each sorteo a
 * SorteoDetalle, and each is appended to the matching list in the result. The codigo and mensaje
 * elements set single fields. Any exception, including a premio message that marks a draw error,
 * sets the code to "0001" and keeps the items already collected.
 */
package com.daldalix.cuponescaner.launcher.parser;

import static com.daldalix.cuponescaner.commons.TicketParser.getNodeText;

import com.daldalix.cuponescaner.commons.AppConstants;
import com.daldalix.cuponescaner.commons.dto.ResultDto;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.dto.BoletoBaseDto;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.dto.LegacyBoletoDto;
import com.daldalix.cuponescaner.commons.dto.premio.impl.dto.PremioDto;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoDetalle;
import com.daldalix.cuponescaner.commons.ennum.TipoCategoria;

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

public class MidiaParser {
    
   
    /**
     * query is appended verbatim after the "?", so it must arrive already shaped as a query
     * string; errors in the request block are reported through code "0001" rather than thrown.
     */
    public static ResultDto parse(String query) {
        String serviceUrl;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // no resolver entidades externas del XML recibido
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // el parser no admite estas opciones
        }
        ResultDto result = new ResultDto(TipoCategoria.MIDIA);
        // The node variables are declared once and shared by every branch of the loop below.
        NodeList infoProperties;
        Node currentNode;
        NodeList pairs;
        // The host depends only on the static AppConstants.ready flag, which is read once per
        // call.
        final String baseUrl = AppConstants.ready ? "https://oncewebengine0.appspot.com" : "https://oncewebengine.appspot.com";
        
        
        try {
      	  
            serviceUrl = baseUrl + "/.do739?";
        	// For example, query "x=1" becomes baseUrl + "/.do739?x=1".
        	query = serviceUrl.concat(query);
            URL u = new URL(query);
            URLConnection uc = u.openConnection();

            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document doc;
            // The stream is closed only after the full DOM is built, so the walk below reads
            // nothing from the network.
            try (InputStream is = uc.getInputStream()) {
                doc = builder.parse(is);
            }

            Element elem = doc.getDocumentElement();
            Node currentChild;

            pairs = elem.getChildNodes();
            // se recorren solo los indices impares, saltando los nodos de texto entre elementos
            for (int i = 1; i < pairs.getLength(); i++, i++) {
                currentNode = pairs.item(i);

                infoProperties = currentNode.getChildNodes();

                if ("boleto".equals(currentNode.getNodeName())) {

                    // The variable is typed as BoletoBaseDto, so only the base-type setters are
                    // used on the legacy instance.
                    BoletoBaseDto newBoleto = new LegacyBoletoDto();
                    for(int boletoNode=1;boletoNode<infoProperties.getLength();boletoNode++,boletoNode++) {
                        
                        // currentNode is reused for the children here; the branch has already been
                        // chosen, and the outer loop reassigns currentNode from pairs on its next
                        // pass.
                        currentNode = infoProperties.item(boletoNode);

                        String nodeName = currentNode.getNodeName();
                        switch(nodeName) {

                            case "fecha": newBoleto.setFecha(getNodeText(currentNode)); break;
                            // The tag names differ from the fields: combinacion fills number and
                            // reintegro fills type.
                            case "combinacion": newBoleto.setNumber(getNodeText(currentNode)); break;
                            case "reintegro": newBoleto.setType(getNodeText(currentNode)); break;
                        }
                    }

                    result.getBoletos().add(newBoleto);

                } else if ("premio".equals(currentNode.getNodeName())) {

                    PremioDto premio = new PremioDto();
                    // Only euros and mensaje are read; any other premio child is ignored.
                    for (int premioNode=1;premioNode<infoProperties.getLength();premioNode++,premioNode++) {
                        
                        currentChild = infoProperties.item(premioNode);

                        String nodeName = currentChild.getNodeName();

                        switch (nodeName){

                            case "euros": premio.setEuros(getNodeText(currentChild)); break;
                            case "mensaje":
                                String premioEntrada = getNodeText(currentChild);
                                // An exact "Error sorteo entrada" message aborts the walk through
                                // the catch, so this premio is not added and the code becomes
                                // "0001".
                                if ("Error sorteo entrada".equals(premioEntrada)) throw new Exception();
                                premio.setMensaje(getNodeText(currentChild));
                                break;
                        }
                    }

                    result.getPremios().add(premio);

                } else if ("sorteo".equals(currentNode.getNodeName())){
                    SorteoDetalle sorteo = new SorteoDetalle();

                    for(int sorteoNode=1;sorteoNode<infoProperties.getLength();sorteoNode++,sorteoNode++) {
                        
                        // currentNode is overwritten here as in the boleto branch, and the outer
                        // loop restores it from pairs on its next pass.
                        currentNode = infoProperties.item(sorteoNode);

                        String nodeName = currentNode.getNodeName();
                        switch(nodeName) {
                            case "combinacionGanadora": sorteo.setCombinacionGanadora(getNodeText(currentNode)); break;
                            case "reintegro": sorteo.setReintegro(getNodeText(currentNode)); break;
                            case "diaSemana": sorteo.setDiaSemana(getNodeText(currentNode)); break;
                            case "fecha": sorteo.setFecha(getNodeText(currentNode)); break;
                            case "producto": sorteo.setProducto(getNodeText(currentNode)); break;
                            // The aciertos values are stored as the text returned by getNodeText,
                            // with no conversion to numbers.
                            case "aciertos5": sorteo.setAciertos5(getNodeText(currentNode)); break;
                            case "aciertos6": sorteo.setAciertos6(getNodeText(currentNode)); break;
                            case "aciertos7": sorteo.setAciertos7(getNodeText(currentNode)); break;
                        }
                    }

                    result.getSorteos().add(sorteo);

                } else if ("codigo".equals(currentNode.getNodeName())){

                    // The value stays unless a later exception replaces it with "0001".
                    result.setCodigo(getNodeText(currentNode));

                } else if ("mensaje".equals(currentNode.getNodeName())){

                    // An empty mensaje element has no first child, so the NullPointerException it
                    // raises is caught and the code becomes "0001".
                    String v = currentNode.getFirstChild().getNodeValue();
                    result.setMensaje(v);
                }
            }

        } catch (Exception e) {
            // Every failure in the block lands here; lists already filled are kept in the returned
            // result.
            result.setCodigo("0001");
        }

        return result;
    }
}
