/*
 * Checks a bet through SuperDomParser.parse, built from the "fecha", "combinacion", "apuesta" and
 * "hora" extras, on the IntentService worker thread. The parsed result is shared through the
 * static ScanFragment.resultHolder, and the broadcast action says how to treat it: OK, NOBD,
 * ERROR, or SIN_DATOS when no network is active, in which case the holder is not rewritten.
 */
package com.daldalix.cuponescaner.launcher;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldalix.cuponescaner.fragment.ScanFragment;
import com.daldalix.cuponescaner.launcher.parser.SuperDomParser;

public class SuperLauncherIntentService extends IntentService {
	
	public SuperLauncherIntentService() {
	  super("SuperLauncherIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String fecha = intent.getStringExtra("fecha");
		final String combinacion = intent.getStringExtra("combinacion");
		final String apuesta = intent.getStringExtra("apuesta");
		final String hora = intent.getStringExtra("hora");
		// Fecha F, combinacion C, apuesta P and hora H give "fecha=F&comb=C&apuesta=P&hora=H";
		// values are not encoded, and a missing one appears as "null".
		final String params = "fecha=" + fecha + "&comb=" +
				combinacion+ "&apuesta=" + apuesta + "&hora=" + hora;
		final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		final Intent resultado = new Intent();
		if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			String result;
			// The result goes to ScanFragment.resultHolder and is assigned before sendBroadcast so
			// the receiver finds it in place.
			ScanFragment.resultHolder = SuperDomParser.parse(params);
			result = ScanFragment.resultHolder.getCodigo();
			// Code "0000" is checked first, so a success is never reported as NOBD even when the
			// message matches.
			if("0000".equals(result)) {
				resultado.setAction("com.daldalix.super.intent.action.OK");
		    }
			else if("El sorteo no esta almacenado en la BD".equals(ScanFragment.resultHolder.getMensaje())) {
				resultado.setAction("com.daldalix.super.intent.action.NOBD");
			}
			else {
				resultado.setAction("com.daldalix.super.intent.action.ERROR");
			}
		}
		else {
			// Offline, no parse runs and resultHolder keeps its earlier value.
			resultado.setAction("com.daldalix.super.intent.action.SIN_DATOS");
		}
		sendBroadcast(resultado);
	}
}
