package kr.valbevan.market02;

import android.content.Context;
import android.os.PowerManager;

/**
 * Both methods are empty, so acquire and release have no effect.
 */
public abstract class WakeLocker {  
	private static PowerManager.WakeLock wakeLock;  

	public static void acquire(Context ctx) {  
	}  

	public static void release() {  
	}  
}
