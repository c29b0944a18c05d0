/*
 * Counts, across camera frames, how often each ticket number and each text block is recognized,
 * keeping the tallies in the shared ScanState maps, and takes the Sorteo code from a Sorteo line.
 * Each block is tested as a number, then as text, then as a Sorteo line, and only the first match
 * is used. ticketNumber is set back to empty at the end of every frame.
 */
package com.daldalix.cuponescaner.commons.camera.helper;

import android.util.Log;
import android.util.SparseArray;

import com.daldalix.cuponescaner.commons.TicketParser;
import com.daldalix.cuponescaner.commons.camera.ScanState;
import com.daldalix.cuponescaner.commons.camera.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;

public final class CounterTextProcessor extends OverlayProcessor {

    public CounterTextProcessor(GraphicOverlay<TextBlockGraphic> ocrGraphicOverlay) {
        super(ocrGraphicOverlay);
    }

    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {
        overlay.clear();
        SparseArray<TextBlock> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); ++i) {
            TextBlock item = items.valueAt(i);
            Log.d("OnceEscanerMDLinea: ", item.getValue());
            /** Pickup Ticket Number **/
            if (TicketParser.isNumberBlock(item)) {
                TextBlockGraphic graphic = new TextBlockGraphic(overlay, item);

                // key of the ticket number counter
                String text = TicketParser.spacedNumbers(item.getValue());

                // Record the presence of this ticket number
                Integer count = ScanState.numberCounts.get(text);
                // Only the first sighting is highlighted. If a key is seen in three frames its
                // count goes 1, 2, 3, but because the overlay is cleared every frame, it is drawn
                // only in the first.
                if (count==null) {
                    ScanState.numberCounts.put(text,1);
                    overlay.add(graphic);
                } else {
                    ScanState.numberCounts.put(text,count+1);
                }
            } /** Pickup Ticket Text **/
            else if (TicketParser.isNumberText(item)) {
                TextBlockGraphic graphic = new TextBlockGraphic(overlay, item);

                // key of the text counter
                String text = TicketParser.identity(item.getValue());

                // Record the presence of this text
                Integer count = ScanState.textCounts.get(text);
                if (count==null) {
                    ScanState.textCounts.put(text,1);
                    overlay.add(graphic);
                } else {
                    ScanState.textCounts.put(text,count+1);
                }
            } /** Pickup Sorteo Code **/
            else if (TicketParser.isSorteoLine(item)) {
                TextBlockGraphic graphic = new TextBlockGraphic(overlay, item);

                overlay.add(graphic);
                ScanState.sorteoCode = TicketParser.extractSorteoCodeThird(item);
                Log.d("OnceEscanerMD", "TEXT: "+item.getValue());
            }

            if (!ScanState.ticketNumber.equals("")
                    && !ScanState.ticketDetail.equals("")) {
                ScanState.sorteoCode.equals("");

            }
        }
        // This runs after the loop, so each frame starts with an empty ticket number.
        ScanState.ticketNumber = "";
    }
}
