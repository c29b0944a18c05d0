/*
 * Pairs CounterTextProcessor with a putResult that takes its values from the count maps instead of
 * the ScanState strings. mostSeen picks the numbers from numberCounts and the stars from
 * textCounts, and TicketParser.spacedNumbers formats the stars.
 */
package com.daldalix.cuponescaner.commons.camera;

import android.content.Intent;

import com.daldalix.cuponescaner.commons.TicketParser;
import com.daldalix.cuponescaner.commons.camera.helper.CounterTextProcessor;
import com.daldalix.cuponescaner.commons.camera.helper.TextBlockGraphic;
import com.daldalix.cuponescaner.commons.camera.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;

import java.util.Map;

/**
 * Reads a Euro ticket. The processor only counts what it sees and never presses capture; on capture
 * the number line and the stars seen most often go back as "Combinacion" and "Estrellas" (numbers
 * separated by single spaces, "" if none was seen), with the draw date as "Fecha" (ddMMyy).
 */
public class OcrCaptureActivityEuro extends OcrCaptureActivity {

    @Override
    protected Detector.Processor<TextBlock> createProcessor(GraphicOverlay<TextBlockGraphic> overlay) {
        return new CounterTextProcessor(overlay);
    }

    @Override
    protected void putResult(Intent data) {
        data.putExtra("Combinacion", mostSeen(ScanState.numberCounts));
        // The stars are counted as read, one number per line.
        data.putExtra("Estrellas", TicketParser.spacedNumbers(mostSeen(ScanState.textCounts)));
        data.putExtra("Fecha", ScanState.sorteoCode);
    }

    /**
     * Only a strictly greater count replaces the pick, so a tie keeps the key met first, in
     * ConcurrentHashMap's unordered iteration. Example: {A=3, B=5} gives B.
     */
    private static String mostSeen(Map<String, Integer> counts) {
        String most = "";
        int times = 0;
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            if (count.getValue() > times) {
                most = count.getKey();
                times = count.getValue();
            }
        }
        return most;
    }
}
