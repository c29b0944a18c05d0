/*
 * Scans each frame for a ticket number block and a Sorteo pair block, highlights them on the
 * overlay and stores their parsed values in the shared ScanState fields. The capture button is
 * clicked when ticket number and Sorteo code are both non-empty. ticketDetail is filled but is not
 * required for the click.
 */
package com.daldalix.cuponescaner.commons.camera.helper;

import android.util.Log;
import android.util.SparseArray;

import com.daldalix.cuponescaner.commons.TicketParser;
import com.daldalix.cuponescaner.commons.camera.ScanState;
import com.daldalix.cuponescaner.commons.camera.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;

public final class LineTextProcessor extends OverlayProcessor {

    public LineTextProcessor(GraphicOverlay<TextBlockGraphic> ocrGraphicOverlay) {
        super(ocrGraphicOverlay);
    }

    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {
        overlay.clear();
        SparseArray<TextBlock> items = detections.getDetectedItems();
        /** Pickup Ticket Series **/
        for (int i = 0; i < items.size(); ++i) {
            TextBlock item = items.valueAt(i);
            Log.d("OnceEscanerMDLinea: ", item.getValue());
            // The number test comes first, so a block matching both tests is taken only as a
            // ticket number.
            if (TicketParser.isNumberTicket(item)) {
                TextBlockGraphic graphic = new TextBlockGraphic(overlay, item);

                overlay.add(graphic);
                ScanState.ticketNumber = TicketParser.spacedNumbersAlt(item.getValue());
                Log.d("OnceEscanerMD", "TEXT: "+item.getValue());
            } /** Pickup Sorteo Code **/
            else if (TicketParser.isSorteoPair(item)) {
                TextBlockGraphic graphic = new TextBlockGraphic(overlay, item);

                overlay.add(graphic);
                ScanState.sorteoCode = TicketParser.extractSorteoCodeSecond(item);
                // The detail is the word Sorteo plus the block's second word, e.g. a second word
                // 123 gives "Sorteo 123".
                ScanState.ticketDetail = "Sorteo " + TicketParser.extractSecondWord(item);
                Log.d("OnceEscanerMD", "TEXT: "+item.getValue());
            }
            // Press the capture button once the serial number and Sorteo Code
            // have both been recognized
            if (!ScanState.ticketNumber.equals("")
                    && !ScanState.sorteoCode.equals("")) {
                ScanState.captureButton.callOnClick();
            }
        }
    }

}
