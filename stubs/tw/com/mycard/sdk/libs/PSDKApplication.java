// Stand-in for the MyCard SDK's Application class (not rebuilt here): the app's Application, so the
// pay screen can tell that MyCard is built in.
package tw.com.mycard.sdk.libs;

import android.app.Application;

public class PSDKApplication extends Application {
}
