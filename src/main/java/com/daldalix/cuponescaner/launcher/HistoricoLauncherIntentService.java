/*
 * Fetches a draw history for the "valor" extra via HistoricoDomParser.parse, stores it in
 * SorteosListActivity.sorteosData and broadcasts OK for code "0000", ERROR for any other code, or
 * SIN_DATOS without a connection. The static field is set before the broadcast the activity
 * listens for.
 */
package com.daldalix.cuponescaner.launcher;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldalix.cuponescaner.activity.SorteosListActivity;
import com.daldalix.cuponescaner.launcher.parser.HistoricoDomParser;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class HistoricoLauncherIntentService extends IntentService {

	
	public HistoricoLauncherIntentService() {
	  super("HistoricoLauncherIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String parametro = intent.getStringExtra("valor");
		// String + turns a missing extra into the text "null", giving "valor=null" rather than an
		// exception; "42" gives "valor=42".
		final String params = "valor=" + parametro;
				
		final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		
		final Intent resultado = new Intent();
		if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			String result;
			SorteosListActivity.sorteosData = HistoricoDomParser.parse(params);
			result = (SorteosListActivity.sorteosData.getCodigo());
			
			// Any code other than "0000" is ERROR; this lookup has no NOBD case.
			if("0000".equals(result)) {
				resultado.setAction("com.daldalix.historico.intent.action.OK");	 
		    }
		        
			else {
				resultado.setAction("com.daldalix.historico.intent.action.ERROR");
			}
		}
		else {
			// Offline, sorteosData keeps the previous result.
			resultado.setAction("com.daldalix.historico.intent.action.SIN_DATOS");
		}
		sendBroadcast(resultado);
	}
}
