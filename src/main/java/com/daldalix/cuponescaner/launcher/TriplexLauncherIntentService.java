/*
 * Checks a number for a given date and time through TriplexDomParser.parse on the IntentService
 * worker thread. The result is stored in TriplexFragment.resultData before the broadcast, whose
 * action is OK, NOBD, ERROR, or SIN_DATOS when no network is active.
 */
package com.daldalix.cuponescaner.launcher;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldalix.cuponescaner.fragment.TriplexFragment;
import com.daldalix.cuponescaner.launcher.parser.TriplexDomParser;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class TriplexLauncherIntentService extends IntentService {

	
	public TriplexLauncherIntentService() {
	  super("TriplexLauncherIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String triplexfecha = intent.getStringExtra("fecha");
		// The "numero" extra is sent to the parser as the parameter "comb1".
		final String triplexcomb1 = intent.getStringExtra("numero");
		final String triplexhora = intent.getStringExtra("hora");
		// Fecha F, numero N and hora H give "fecha=F&comb1=N&hora=H"; a missing extra appears as
		// "null".
		final String params = "fecha=" + triplexfecha + "&comb1=" +
				triplexcomb1+ "&hora=" + triplexhora;
		final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		final Intent resultado = new Intent();
		if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			String result;
			
			TriplexFragment.resultData = TriplexDomParser.parse(params);
			result = TriplexFragment.resultData.getCodigo();
			
			// "0000" is success; NOBD requires the exact not-stored message, and every other
			// result is ERROR.
			if("0000".equals(result)) {
				resultado.setAction("com.daldalix.triplex.intent.action.OK");
		    }
			else if("El sorteo no esta almacenado en la BD".equals(TriplexFragment.resultData.getMensaje())) {
				resultado.setAction("com.daldalix.triplex.intent.action.NOBD");
			}
			else {
				resultado.setAction("com.daldalix.triplex.intent.action.ERROR");
			}
		}
		else {
			// Offline, resultData is left unchanged, so a receiver of SIN_DATOS should not read it
			// as fresh.
			resultado.setAction("com.daldalix.triplex.intent.action.SIN_DATOS");
		}
		sendBroadcast(resultado);
	}
}
