/*
 * Delivers a notification that was deferred to 7 o'clock, choosing the message from the "handle"
 * extra. Hunger and growth notices are sent only while the status is still 2. The debut notice is
 * sent at any status, since the deadline service has moved the status to 3 by the time this fires.
 */
package com.app.myidol.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.myidol.db.PrefDAO;
import com.fenvilix.lib.Util;

public class NotifyServiceSeven extends Service {
	@Override
	public void onCreate(){
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent,startId);
		if( Util.mEggsInfo==null || Util.mMonstersInfo==null ) {
			Util.setInfo(this);
		}
		String handle=intent.getStringExtra("handle");
		if( handle.equals(Util.HUNGRY) && PrefDAO.getStatus(this)==2 ) {
			Util.showNotify(this,"ちゃんが寂しがってるよ",Util.HUNGRY);
		}
		else if( handle.equals(Util.SHINKA1) && PrefDAO.getStatus(this)==2 ) {
			Util.showNotify(this,"ちゃんが成長するよ！",Util.SHINKA1);
		}
		else if( handle.equals(Util.LIMIT) ) {
			Util.showNotify(this,"ちゃんのデビューの時間だよ！",Util.LIMIT);
		}
		NotifyServiceSeven.this.stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
}
