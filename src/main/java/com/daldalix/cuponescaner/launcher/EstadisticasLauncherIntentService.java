/*
 * Fetches statistics through DomStatisticsParser.parse on the IntentService worker thread, stores
 * them in EstadisticasActivity.sharedDto and announces the outcome by broadcast: OK when the code
 * is "0000", ERROR otherwise, and SIN_DATOS without a connection. The request Intent's extras are
 * not read. Unlike the other lookups, this one has no NOBD case.
 */
package com.daldalix.cuponescaner.launcher;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldalix.cuponescaner.activity.EstadisticasActivity;
import com.daldalix.cuponescaner.launcher.parser.DomStatisticsParser;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class EstadisticasLauncherIntentService extends IntentService {

	
	public EstadisticasLauncherIntentService() {
	  super("EstadisticasLauncherIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		final ConnectivityManager connMgr =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		
		final Intent resultado = new Intent();
		if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			String result;
			// The shared field is set before the broadcast, so a receiver of OK or ERROR can read
			// it at once.
			EstadisticasActivity.sharedDto = DomStatisticsParser.parse();
			result = EstadisticasActivity.sharedDto.getCodigo();
			
			if("0000".equals(result)) {
				resultado.setAction("com.daldalix.estadisticas.intent.action.OK");
		    }
		    else {
				resultado.setAction("com.daldalix.estadisticas.intent.action.ERROR");
			}
		}
		else {
			// Offline, sharedDto is left as before and only SIN_DATOS is announced.
			resultado.setAction("com.daldalix.estadisticas.intent.action.SIN_DATOS");
		}
		sendBroadcast(resultado);
	}
	
}
