/*
 * Looks up a draw from the "fecha", "dia", "mes", "anno" and "reint" extras through
 * MiDiaDomParser.parse on the IntentService worker thread. The result is stored in
 * DiaFragment.sorteoData before the broadcast, so the fragment can read it on OK, NOBD or ERROR;
 * SIN_DATOS is sent without a connection and leaves the field unchanged.
 */
package com.daldalix.cuponescaner.launcher;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldalix.cuponescaner.fragment.DiaFragment;
import com.daldalix.cuponescaner.launcher.parser.MiDiaDomParser;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class MiDiaLauncherIntentService extends IntentService {
	public MiDiaLauncherIntentService() {
		super("MiDiaLauncherIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		final String fecha = intent.getStringExtra("fecha");
		final String dia = intent.getStringExtra("dia");
		final String mes = intent.getStringExtra("mes");
		final String anno = intent.getStringExtra("anno");
		// The "reint" extra is sent to the parser under the parameter name "suerte".
		final String suerte = intent.getStringExtra("reint");
		// With values F, D, M, A and R this builds "fecha=F&dia=D&mes=M&anno=A&suerte=R"; absent
		// extras appear as "null".
		final String params = "fecha=" + fecha + "&dia=" + dia + "&mes=" +
				mes+ "&anno=" + anno+ "&suerte=" + suerte;
		final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		final Intent resultado = new Intent();
		if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			String result;
			DiaFragment.sorteoData = MiDiaDomParser.parse(params);
			result = DiaFragment.sorteoData.getCodigo();
			// Code "0000" is success; NOBD is chosen only on an exact message match, otherwise
			// ERROR.
			if("0000".equals(result)) {
				resultado.setAction("com.daldalix.midia.intent.action.OK");
		    }
			else if("El sorteo no esta almacenado en la BD".equals(DiaFragment.sorteoData.getMensaje())) {
				resultado.setAction("com.daldalix.midia.intent.action.NOBD");
			}
			else {
				resultado.setAction("com.daldalix.midia.intent.action.ERROR");
			}
		}
		else {
			resultado.setAction("com.daldalix.midia.intent.action.SIN_DATOS");
		}
		sendBroadcast(resultado);
	}
}
