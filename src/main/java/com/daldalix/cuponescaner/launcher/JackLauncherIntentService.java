/*
 * Checks a combination and its stars for a date by passing the "fecha", "combinacion" and
 * "estrellas" extras to EuroDomParser.parse on the IntentService worker thread. The result goes
 * into JackpotFragment.lotteryData before the broadcast, whose action tells the fragment how to
 * read it: OK, NOBD, ERROR, or SIN_DATOS when no network is active.
 */
package com.daldalix.cuponescaner.launcher;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldalix.cuponescaner.fragment.JackpotFragment;
import com.daldalix.cuponescaner.launcher.parser.EuroDomParser;

public class JackLauncherIntentService extends IntentService {
	
	public JackLauncherIntentService() {
	  super("JackLauncherIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String fecha = intent.getStringExtra("fecha");
		final String combinacion =  intent.getStringExtra("combinacion");
		final String estrellas = intent.getStringExtra("estrellas");
		// Values are appended as given; fecha F, combinacion C and estrellas E give
		// "fecha=F&comb=C&estrellas=E", and a missing extra appears as "null".
		final String params = "fecha=" + fecha + "&comb=" + combinacion + "&estrellas=" + estrellas;
		final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		final Intent resultado = new Intent();
		if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			String result;
			JackpotFragment.lotteryData = EuroDomParser.parse(params);
			result = JackpotFragment.lotteryData.getCodigo();
			// "0000" means success; NOBD needs an exact match on the message text, so other
			// messages fall through to ERROR.
			if("0000".equals(result)) {
				resultado.setAction("com.daldalix.jackpot.intent.action.OK");
		    }
			else if("El sorteo no esta almacenado en la BD".equals(JackpotFragment.lotteryData.getMensaje())) {
				resultado.setAction("com.daldalix.jackpot.intent.action.NOBD");
			}
			else {
				resultado.setAction("com.daldalix.jackpot.intent.action.ERROR");
			}
		}
		else {
			// Offline, lotteryData is not touched.
			resultado.setAction("com.daldalix.jackpot.intent.action.SIN_DATOS");
		}
		sendBroadcast(resultado);
	}
}
