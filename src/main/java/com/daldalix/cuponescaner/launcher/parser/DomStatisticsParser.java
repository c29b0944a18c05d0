/*
 * Downloads an XML statistics document from a remote service, parses it into a DOM with DOCTYPE
 * declarations refused, and copies it into a StatisticsResponse. The one static method picks the
 * service host from AppConstants.ready and walks the root's children. Each cuponazo, diario or
 * finSem element becomes a CuponStatistics filled from its ocur_N, ocur_Np and total children and
 * is appended to the matching list, while codigo and mensaje set single fields. Any exception
 * along the way leaves the response with codigo "0001" and keeps whatever was added before the
 * failure.
 */
package com.daldalix.cuponescaner.launcher.parser;

import android.util.Log;

import com.daldalix.cuponescaner.commons.AppConstants;
import com.daldalix.cuponescaner.commons.TicketParser;
import com.daldalix.cuponescaner.commons.dto.StatisticsResponse;
import com.daldalix.cuponescaner.commons.dto.estadistica.impl.dto.CuponStatistics;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomStatisticsParser {

    /**
     * Opens the connection and reads the stream synchronously on the calling thread, and returns a
     * response object rather than null even when the request or parsing fails.
     */
    public static StatisticsResponse parse(){
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Refuse DOCTYPE declarations so remote XML cannot pull in external entities
		try {
			// If the underlying parser does not recognise this feature, the exception is swallowed
			// and parsing continues with the factory defaults.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		DocumentBuilder db = null;
		Document doc = null;
		// Created before the try block so the catch branch can still stamp an error code on it and
		// return it.
		StatisticsResponse estadisticasResponse = new StatisticsResponse();
		try {
            String urlService = "https://stats-service.example";
            // When the flag is set, the alternate host replaces the default one; the same path
            // suffix is appended to either.
            if( AppConstants.ready){
                urlService = "https://stats-service-alt.example";
            }

			URL urlCall = new URL( urlService + "/.doStadist" );
			Log.i("ParseDomEstadisticas.parse()", "URL: " + urlCall );
			db = dbf.newDocumentBuilder();
			// Try-with-resources closes the stream once parsing ends, including when db.parse
			// throws.
			try (InputStream is = urlCall.openConnection().getInputStream()) {
				doc = db.parse(is);
			}
			Element root = doc.getDocumentElement();
			NodeList nodeList = root.getChildNodes();
			CuponStatistics item;
			Node node, subNode;
			NodeList children;
			// Starting at index 1 and stepping by 2 relies on the response being indented so that
			// whitespace text nodes and elements alternate: for "<r>\n <codigo>…</codigo>\n
			// <mensaje>…</mensaje>\n</r>" the elements sit at indexes 1 and 3. Names that match
			// none of the branches below are passed over.
			for(int i = 1; i < nodeList.getLength(); i += 2 ) {
				node = nodeList.item( i );
				children = node.getChildNodes();
				if( "cuponazo".equals( node.getNodeName() ) ){
					item = new CuponStatistics();
					// The same odd-index stepping applies inside each group, so its children must
					// also be separated by whitespace text.
					for( int s = 1; s < children.getLength(); s += 2 ) {
						subNode = children.item(s);
						// Child names not listed here are ignored, and if a name appears twice the
						// later value overwrites the earlier one on the same item.
						switch( subNode.getNodeName() ){
						case "ocur_0": 	item.setOcur0( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_0p": item.setOcur0p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_1": 	item.setOcur1( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_1p": item.setOcur1p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_2": 	item.setOcur2( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_2p": item.setOcur2p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_3": 	item.setOcur3( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_3p": item.setOcur3p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_4": 	item.setOcur4( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_4p": item.setOcur4p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_5": 	item.setOcur5( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_5p": item.setOcur5p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_6": 	item.setOcur6( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_6p": item.setOcur6p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_7": 	item.setOcur7( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_7p": item.setOcur7p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_8": 	item.setOcur8( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_8p": item.setOcur8p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_9": 	item.setOcur9( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_9p": item.setOcur9p( TicketParser.getNodeText( subNode ) ); break;
						case "total": 	item.setTotal( TicketParser.getNodeText( subNode ) );  break;
						}
					}
					// Each cuponazo element produces its own item, so several of them give several
					// list entries in document order.
					estadisticasResponse.getCuponazo().add( item );
				}else if( "diario".equals( node.getNodeName() ) ){
					item = new CuponStatistics();
					for( int s = 1; s < children.getLength(); s += 2 ) {
						subNode = children.item(s);
						switch( subNode.getNodeName() ){
						case "ocur_0": 	item.setOcur0( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_0p": item.setOcur0p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_1": 	item.setOcur1( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_1p": item.setOcur1p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_2": 	item.setOcur2( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_2p": item.setOcur2p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_3": 	item.setOcur3( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_3p": item.setOcur3p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_4": 	item.setOcur4( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_4p": item.setOcur4p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_5": 	item.setOcur5( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_5p": item.setOcur5p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_6": 	item.setOcur6( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_6p": item.setOcur6p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_7": 	item.setOcur7( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_7p": item.setOcur7p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_8": 	item.setOcur8( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_8p": item.setOcur8p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_9": 	item.setOcur9( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_9p": item.setOcur9p( TicketParser.getNodeText( subNode ) ); break;
						case "total": 	item.setTotal( TicketParser.getNodeText( subNode ) );  break;
						}
					}
					// Diario groups are parsed exactly like cuponazo groups but collected in their
					// own list.
					estadisticasResponse.getDiario().add( item );
				}else if( "finSem".equals( node.getNodeName() ) ){
					item = new CuponStatistics();
					for( int s = 1; s < children.getLength(); s += 2 ) {
						subNode = children.item(s);
						switch( subNode.getNodeName() ){
						case "ocur_0": 	item.setOcur0( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_0p": item.setOcur0p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_1": 	item.setOcur1( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_1p": item.setOcur1p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_2": 	item.setOcur2( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_2p": item.setOcur2p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_3": 	item.setOcur3( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_3p": item.setOcur3p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_4": 	item.setOcur4( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_4p": item.setOcur4p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_5": 	item.setOcur5( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_5p": item.setOcur5p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_6": 	item.setOcur6( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_6p": item.setOcur6p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_7": 	item.setOcur7( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_7p": item.setOcur7p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_8": 	item.setOcur8( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_8p": item.setOcur8p( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_9": 	item.setOcur9( TicketParser.getNodeText( subNode ) ); break;
						case "ocur_9p": item.setOcur9p( TicketParser.getNodeText( subNode ) ); break;
						case "total": 	item.setTotal( TicketParser.getNodeText( subNode ) );  break;
						}
					}
					// Weekend groups follow the same field mapping and go into the finSem list.
					estadisticasResponse.getFinSem().add( item );
				}else if( "codigo".equals( node.getNodeName() ) ){
					// A codigo element read here can still be replaced later by the catch branch
					// if a subsequent node throws.
					estadisticasResponse.setCodigo( TicketParser.getNodeText( node ) );
				}else if( "mensaje".equals( node.getNodeName() ) ){
					// Reads the first child's value directly, so an empty mensaje element has no
					// first child, throws NullPointerException, and sends control to the catch
					// branch.
					estadisticasResponse.setMensaje(node.getFirstChild().getNodeValue());
				}
			}
		} catch (Exception e) {
			// Overwrites any codigo already read from the document; items appended to the lists
			// before the exception stay in the response.
			estadisticasResponse.setCodigo("0001");
		};
		// Returned in both the success and the failure path, so callers distinguish them by
		// inspecting codigo.
		return estadisticasResponse;
	}


}
