/*
 * Reads each camera frame of OCR text blocks, highlights the blocks that hold a numbered serie or
 * a Sorteo code, and copies the parsed values into the shared static ScanState fields. Nothing
 * here resets those fields, so the values carry over between frames and the three can be filled
 * from different frames. Once ticket number, detail and Sorteo code are all non-empty, the capture
 * button is clicked.
 */
package com.daldalix.cuponescaner.commons.camera.helper;

import android.util.Log;
import android.util.SparseArray;

import com.daldalix.cuponescaner.commons.TicketParser;
import com.daldalix.cuponescaner.commons.camera.ScanState;
import com.daldalix.cuponescaner.commons.camera.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;

public final class CardTextProcessor extends OverlayProcessor {

    public CardTextProcessor(GraphicOverlay<TextBlockGraphic> ocrGraphicOverlay) {
        super(ocrGraphicOverlay);
    }

    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {
        // Clearing first means only the blocks matched in this frame stay highlighted.
        overlay.clear();
        SparseArray<TextBlock> items = detections.getDetectedItems();
        /** Pickup Ticket Series **/
        for (int i = 0; i < items.size(); ++i) {
            TextBlock item = items.valueAt(i);
            // The before-layout is checked first, so a block matching both serie layouts is parsed
            // only as number-before-serie.
            if (TicketParser.hasNumericSerieBefore(item)) {
                TextBlockGraphic graphic = new TextBlockGraphic(overlay, item);

                overlay.add(graphic);
                ScanState.ticketNumber = TicketParser.extractNumberBeforeSerie(item);
                ScanState.ticketDetail = TicketParser.extractSerieDigits(item);
                Log.d("OnceEscanerMD", "TEXT: "+item.getValue());
            } else if (TicketParser.hasNumericSerieAfter(item)) {
                TextBlockGraphic graphic = new TextBlockGraphic(overlay, item);

                overlay.add(graphic);
                ScanState.ticketNumber = TicketParser.extractNumberAfterSerie(item);
                ScanState.ticketDetail = TicketParser.extractSerieDigits(item);
                Log.d("OnceEscanerMD", "TEXT: "+item.getValue());
            }
            /** Pickup Sorteo Code **/
            if (TicketParser.isSorteoBlock(item)) {
                TextBlockGraphic graphic = new TextBlockGraphic(overlay, item);

                overlay.add(graphic);
                ScanState.sorteoCode = TicketParser.extractSorteoCodeFirst(item);
                Log.d("OnceEscanerMD", "TEXT: "+item.getValue());
            }
            // Press the capture button once the serial number, detail and Sorteo Code
            // have all been recognized
            if (!ScanState.ticketNumber.equals("")
                    && !ScanState.sorteoCode.equals("")
                    && !ScanState.ticketDetail.equals("")) {
                ScanState.captureButton.callOnClick();
            }
        }
    }
}
