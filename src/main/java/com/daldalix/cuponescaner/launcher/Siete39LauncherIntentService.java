package com.daldalix.cuponescaner.launcher;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldalix.cuponescaner.fragment.Siete39Fragment;
import com.daldalix.cuponescaner.launcher.parser.MidiaParser;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Siete39LauncherIntentService extends IntentService {

	
	public Siete39LauncherIntentService() {
	  super("Siete39LauncherIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String fecha = intent.getStringExtra("fecha");
		final String combinacion =  intent.getStringExtra("combinacion");
		final String reintegro = intent.getStringExtra("reintegro");
		// The extra "combinacion" is sent under the key "comb" and "reintegro" under "reint";
		// renaming only one side changes the request.
		final String params = "fecha=" + fecha + "&comb=" + combinacion + "&reint=" + reintegro;
		final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		final Intent resultado = new Intent();
		if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			String result;
			// This game uses MidiaParser.parse. The result lands in Siete39Fragment.result
			// before the broadcast that prompts the fragment to read it.
			Siete39Fragment.result = MidiaParser.parse(params);
			result = Siete39Fragment.result.getCodigo();
			if("0000".equals(result)) {
				resultado.setAction("com.daldalix.siete39.intent.action.OK");
		    }
			else if("El sorteo no esta almacenado en la BD".equals(Siete39Fragment.result.getMensaje())) {
				resultado.setAction("com.daldalix.siete39.intent.action.NOBD");
			}
			else {
				resultado.setAction("com.daldalix.siete39.intent.action.ERROR");
			}
		}
		else {
			// With no network the parser is skipped and Siete39Fragment.result keeps any earlier
			// value.
			resultado.setAction("com.daldalix.siete39.intent.action.SIN_DATOS");
		}
		sendBroadcast(resultado);
	}
}
