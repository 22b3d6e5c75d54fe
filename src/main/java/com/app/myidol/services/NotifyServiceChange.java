/*
 * Handles one change-timer firing while status is 2. It lowers discipline when fullness is 4 or
 * less, lowers fullness, and notifies when fullness reaches 0 (or defers to 7 o'clock at night).
 * It also raises stamina up to a cap of 10. It then re-arms the change timer and records the tick
 * time, which BootReceiver uses to count missed ticks after a reboot; the service stops itself on
 * each start.
 */
package com.app.myidol.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.myidol.db.PrefDAO;
import com.fenvilix.lib.Util;

import java.util.Calendar;

/**
* 変化時間の処理
 */
public class NotifyServiceChange extends Service {
	@Override
	public void onCreate(){
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent,startId);

		if( PrefDAO.getStatus(this)==2 ) {
			if( Util.mEggsInfo == null || Util.mMonstersInfo==null ) {
				Util.setInfo(this);
			}
			int manpuku = PrefDAO.getManpuku(this);
			int shitsuke = PrefDAO.getShitsuke(this);

			// Both values are read before either is written, so discipline is judged on fullness
			// as it was before this tick.
			if( manpuku <= 4 && shitsuke > 0 ) {
			    //しつけ度を落とす
				PrefDAO.setShitsuke(this, (shitsuke - 1));
			}
			if( manpuku > 0 ) {
			   //満腹度を落とす
			   PrefDAO.setManpuku(this, (manpuku - 1));

			   //最後の満腹度だったら通知
			   if ((manpuku - 1) == 0) {

					//時間内の場合は通知
					Calendar calendar = Calendar.getInstance();
					if( calendar.get(Calendar.HOUR_OF_DAY) != 23 && calendar.get(Calendar.HOUR_OF_DAY) >= 7 ){
						Util.showNotify(this,"ちゃんが寂しがってるよ",Util.HUNGRY);
					}
					else {
						//朝7時に通知するタイマーをセット
						Util.setSevenTimer(this,Util.HUNGRY);
					}
			   }
			}
			int stamina = PrefDAO.getStamina(this);
			if( stamina<10 ) {
				PrefDAO.setStamina(this,stamina+1);
			}
			Util.setChangeTimer(this);

			PrefDAO.setChangeTime(this, System.currentTimeMillis());

		}
		NotifyServiceChange.this.stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
}
