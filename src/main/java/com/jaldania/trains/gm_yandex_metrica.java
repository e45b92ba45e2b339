/*
 * Forwards game analytics events to YandexMetrica, logging each one first.
 */
package com.jaldania.trains;

import android.util.Log;

import com.yandex.metrica.YandexMetrica;

public class gm_yandex_metrica extends RunnerSocial {
	    
		public void reportEvent_ext(String eventName, String attributes) {
			// The log strips braces and quotes, so {"a":1} prints as a->1; the library receives
			// the attributes unchanged.
			Log.i("yoyo", "$$ " + eventName + "->" + attributes.replace("{", "").replace("}", "").replace("\"", "").replace(":", "->"));
			YandexMetrica.reportEvent(eventName, attributes);
		}
		
		public void reportEvent(String eventName) {
			Log.i("yoyo", "$$ " + eventName);
			YandexMetrica.reportEvent(eventName);
		}

		private static final int EVENT_OTHER_SOCIAL = 70;
	}
