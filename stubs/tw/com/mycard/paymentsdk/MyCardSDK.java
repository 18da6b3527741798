// Stand-in for the MyCard payment SDK (not rebuilt here). No MyCard page runs here: the pay call
// answers its activity on the main looper, as the page's result (request 9999, RESULT_OK, JSON in
// Config.PaySDK_Result) with returnCode "1" and payResult "3" (paid) only when the test's own call
// setPaid(authCode) paid that auth code; otherwise payResult "0" (unpaid).
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardSDK {
	private static final Set<String> paid = new HashSet<String>();
	private final Activity activity;

	public MyCardSDK(Activity activity) {
		this.activity = activity;
	}

	/** Test hook: the payment with this auth code is paid. */
	public static synchronized void setPaid(String authCode) {
		paid.add(authCode);
	}

	public void StartPayActivityForResult(boolean test, String authCode) {
		final Intent data = new Intent();
		try {
			boolean isPaid;
			synchronized (MyCardSDK.class) {
				isPaid = paid.remove(authCode);
			}
			data.putExtra(Config.PaySDK_Result, new JSONObject().put("returnCode", "1").put("payResult", isPaid ? "3" : "0")
					.put("authCode", authCode).put("test", test).toString());
		} catch (Exception e) {
			Log.w("MyCardSDK", e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					// the page's result goes to the activity that started it
					Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onResult.setAccessible(true);
					onResult.invoke(activity, 9999, Activity.RESULT_OK, data);
				} catch (Exception e) {
					Log.w("MyCardSDK", e);
				}
			}
		});
	}
}
