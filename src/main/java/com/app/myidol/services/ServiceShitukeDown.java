package com.app.myidol.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.myidol.db.PrefDAO;

/**
* 汗をかいたままの時のしつけ低下
 */
public class ServiceShitukeDown extends Service {
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent,startId);

		// Set 1 and 3 hours after the sweat starts. A bath clears the sweat state, and with it
		// the loss, which is what a bath gives back.
		if( PrefDAO.getStatus(this)==2 && PrefDAO.getMonsterU(this) != 0 ) {
			//しつけ度を落とす
			PrefDAO.setShitsuke(this, PrefDAO.getShitsuke(this) - 5);
		}
		ServiceShitukeDown.this.stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
}
