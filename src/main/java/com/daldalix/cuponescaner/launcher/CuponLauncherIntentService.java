/*
 * Runs a coupon lookup on the IntentService worker thread and reports the outcome by broadcast.
 * The "tipo" extra picks which screen's static result field receives the CuponParser.parseCupon
 * result and which family of action strings is used; the "valor" extra becomes a "valor="
 * parameter. Without an active or connecting network no parse runs and only a SIN_DATOS action is
 * set. The static field is written before sendBroadcast, so a receiver of OK, NOBD or ERROR can
 * read the parsed result from it.
 */
package com.daldalix.cuponescaner.launcher;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldalix.cuponescaner.activity.EscanerActivity;
import com.daldalix.cuponescaner.commons.ennum.OrigenEscaneo;
import com.daldalix.cuponescaner.fragment.ScannerFragment;
import com.daldalix.cuponescaner.fragment.ManualFragment;
import com.daldalix.cuponescaner.launcher.parser.CuponParser;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CuponLauncherIntentService extends IntentService {

	public CuponLauncherIntentService() {
		super("CuponLauncherIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing "tipo" extra leaves this null, and the switch on it below then throws
		// NullPointerException.
		final OrigenEscaneo tipo = (OrigenEscaneo) intent.getSerializableExtra("tipo"); 
		// concat is called on the literal, so a missing "valor" extra throws NullPointerException;
		// for example "123" becomes "valor=123".
		final String valor = "valor=".concat(intent.getStringExtra("valor"));
		final ConnectivityManager connMgr = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		final Intent resultado = new Intent();
		// isConnectedOrConnecting also accepts a network still coming up, so the parse may run
		// before the connection is fully established.
		if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			String result;
			
			// Each branch has the same shape: store the parsed result, then pick OK for code
			// "0000", NOBD when the message exactly matches the not-stored text, and ERROR for
			// anything else.
			switch (tipo) {
				case ESCANER:
					ScannerFragment.scanResult = CuponParser.parseCupon(valor);
					result = ScannerFragment.scanResult.getCodigo();
					if("0000".equals(result)) {
						resultado.setAction("com.daldalix.escaner.intent.action.OK");
				    }
					else if("El sorteo no esta almacenado en la BD".equals(ScannerFragment.scanResult.getMensaje())) {
						resultado.setAction("com.daldalix.escaner.intent.action.NOBD");
					}
					else {
						resultado.setAction("com.daldalix.escaner.intent.action.ERROR");
					}
					break;
					
				// This family's actions lack the ".intent" segment the other two use, so receivers
				// must register exactly "com.daldalix.escaner.action.*".
				case ESCANER_ACTIVITY:
					EscanerActivity.scanResult = CuponParser.parseCupon(valor);
					result = EscanerActivity.scanResult.getCodigo();
					if("0000".equals(result)) {
						resultado.setAction("com.daldalix.escaner.action.OK");
				    }
					else if("El sorteo no esta almacenado en la BD".equals(EscanerActivity.scanResult.getMensaje())) {
						resultado.setAction("com.daldalix.escaner.action.NOBD");
					}
					else {
						resultado.setAction("com.daldalix.escaner.action.ERROR");
					}
					break;
					
				case MANUAL:
					ManualFragment.result = CuponParser.parseCupon(valor);
					result = ManualFragment.result.getCodigo();
					if("0000".equals(result)) {
						resultado.setAction("com.daldalix.manual.intent.action.OK");
				    }
					else if("El sorteo no esta almacenado en la BD".equals(ManualFragment.result.getMensaje())) {
						resultado.setAction("com.daldalix.manual.intent.action.NOBD");
					}
					else {
						resultado.setAction("com.daldalix.manual.intent.action.ERROR");
					}
					break;
					
				// Any other tipo sets no action, yet the broadcast at the end still goes out.
				default: break;
			}
		}
		else {
			// The offline path never writes the static result fields, so they keep whatever the
			// previous request left.
			switch (tipo) {
				case ESCANER:
					resultado.setAction("com.daldalix.escaner.intent.action.SIN_DATOS");
					break;
				case ESCANER_ACTIVITY:
					resultado.setAction("com.daldalix.escaner.action.SIN_DATOS");
					break;
				case MANUAL:
					resultado.setAction("com.daldalix.manual.intent.action.SIN_DATOS");
					break;
	
				default:
					break;
			}
		}
		// Exactly one broadcast is sent per request, whichever branch ran.
		sendBroadcast(resultado);
	}
}
