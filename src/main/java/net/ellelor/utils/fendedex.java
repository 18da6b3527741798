/*
 * Static bridge from the cocos2d-x game to the AppUtils SDK for login, purchases, score
 * submission, leaderboards and photo sharing. Call init first, because the other methods read the
 * activity it stores. Login is posted to the UI thread. Purchase results go back to the script as
 * a scheduled g_iapCB call through sysUtils. Login, leaderboard and share results only reach a log
 * line or a toast.
 */
package net.ellelor.utils;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.fendedex.model.AppUtils;
import com.fendedex.model.ChargeCallback;
import com.fendedex.model.LoginCallback;
import com.fendedex.model.ShareContentRef;
import com.fendedex.model.VoidCallback;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

public class fendedex {

    static Cocos2dxActivity context;
    /**
     * Holds the product id of the most recent purchase call; the payment callback reads this, not
     * the productId it receives.
     */
    static String currProductID;

    /**
     * The two AppUtils setters run before initial and onCreate, and both of those get the same
     * activity.
     */
    public static void init(Cocos2dxActivity aContext) {
        context = aContext;
        AppUtils.setSignCodeCheckEnabled(false);
        AppUtils.setDebugable(false);
        AppUtils.initial(context);
        AppUtils.onCreate(context);
        
    }
    
    /**
     * The login result is only printed; nothing is sent back to the script.
     */
    public static void login() {
    	
        context.runOnUiThread(new Runnable() {
            
            public void run() {
                AppUtils.googleLogin(context, new LoginCallback() {
                    
                    public void callback(boolean result, Bundle loginData) {
                        System.out.printf("login done, result: %s",result);
                    }
                });
            }
        });
        
    }
    
    /**
     * Returns true at once; the outcome arrives later through the callback.
     */
    public static boolean purchase(String product_id) {
    	currProductID = product_id;
        AppUtils.startPay( context, product_id,"",  new ChargeCallback() {
            
            public void callback(boolean result, String productId,
                    String appPrivateData) {
                // Example: a successful buy of "coins10" evaluates g_iapCB('coins10', 1) about 500
                // ms later; a failure passes -1.
                sysUtils.execScript(String.format("g_iapCB('%s', %d)",currProductID,result?1:-1),500);
            }
        });
        return true;
    }
    
    public static void submitScore(String cat, int score) {
        
        // The score is multiplied by 1000 before submission, so 42 is sent as 42000.
        AppUtils.submitGoogleScore(context, cat, score*1000);
    }
    public static void share2fb(String title, String body, String image) {
        String packageName = context.getPackageName();
        // Copies the asset or file to external storage so that the photo below can point at it
        // through a file URI.
        String imagePath = sysUtils.copyFileToSDCard(image);
        
        SharePhotoContent.Builder photoContent = new SharePhotoContent.Builder(); 
        photoContent.setContentUrl(Uri.parse("http://play.google.com/store/apps/details?id="+packageName));
        
        SharePhoto.Builder photo = new SharePhoto.Builder();

        photo.setImageUrl(Uri.fromFile(new File(imagePath)));
        ArrayList<SharePhoto> photos=new ArrayList<SharePhoto>(); 
        photos.add(photo.build());
        photoContent.setPhotos(photos);
        
        
        ShareLinkContent.Builder linkContent = new ShareLinkContent.Builder();
        linkContent
            .setContentTitle(title)
            .setContentDescription(body)
            .setContentUrl(Uri.parse("http://play.google.com/store/apps/details?id="+packageName));
        // The share outcome is shown to the user as a long toast reading "share status:" plus true
        // or false.
        ShareContentRef ref = ShareContentRef.create(photoContent.build(),
            new ShareContentRef.ShareResultCallback() {
                
                public void callback(boolean result) {
                    Toast.makeText(context, "share status:"+result, Toast.LENGTH_LONG).show();
                }
            });
        AppUtils.doShare(context, ref);
    }
    
    public static void openLeaderboard(String cat) {
        
        // Closing the leaderboard view only prints a line.
        AppUtils.showGoogleScoreView(cat, new VoidCallback() {
            
            public void callback() {
                System.out.printf("leaderboard close");
            }
        });
    }
    
}
