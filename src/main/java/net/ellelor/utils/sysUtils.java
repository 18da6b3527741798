/*
 * Helpers for the game's Android layer: running JavaScript on the GL thread now or after a delay,
 * locale checks, finding and launching installed apps, and copying files to external storage. This
 * class never assigns the static activity, so a caller must set it before the non-locale methods
 * are used.
 */
package net.ellelor.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.cocos2dx.lib.Cocos2dxActivity;

public class sysUtils {
    public static Cocos2dxActivity context;
    /**
     * A single Timer serves every delayed script, so all of them run on one background thread
     * before being posted on.
     */
    private static Timer timer = new Timer();
    public static void execScript(String str) {
        context.runOnGLThread(new scriptRunner(str));
    }
    
    public static void execScript(String str, int ms) {
        timer.schedule(new scriptTask(str),ms);
    }
    
    public static String currLanguage()
    {
        return Locale.getDefault().getLanguage();
    }
    public static boolean isTradictionalZh() {
        String lan = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // Example: zh_TW and zh_HK give true; zh_CN and en_US give false.
        return (lan.equals("zh") && !country.equals("CN"));
    }
    
    public static boolean isAppInstalled(String packageName) {
         List<PackageInfo> pinfo =  context.getPackageManager().getInstalledPackages(0);
         List<String> pName = new ArrayList<String>();
         // If the package list is null, pName stays empty and the result is false.
         if(pinfo != null){
              for(int i=0;i<pinfo.size();i++) {
                   pName.add(pinfo.get(i).packageName);
              }
         }
         return pName.contains(packageName);
    }
    public static void openInstalledApp(String packageName, String activity) {
        // Does nothing when the package is missing; otherwise it starts the named activity through
        // an explicit component intent.
        if (isAppInstalled(packageName)) {
            Intent i = new Intent();
            ComponentName cn = new ComponentName(packageName,activity);
            i.setComponent(cn);
            Log.v("openApp", packageName);
            context.startActivity(i);
        }
    }
    
    public static String copyFileToSDCard(String path) {
        // Paths starting with "assets" are read from the APK assets. Any other path must exist on
        // disk, or null is returned.
        if (!path.startsWith("assets"))
        {
           File org = new File(path);
            if(!org.exists())
                return null;
        }

        File f = Environment.getExternalStorageDirectory();
        String toPath = f.getAbsolutePath()+"/Android/data/" + context.getPackageName();
                
        File dir = new File(toPath);
        if(!dir.exists())
        {
            dir.mkdir();
        }
        // savename keeps the leading slash: /sdcard/pics/cat.png gives /cat.png, which is appended
        // straight onto toPath.
        String savename = path.substring(path.lastIndexOf("/"));
        toPath += savename;
        try{
            InputStream fin ;
            if (path.startsWith("assets")) {
                // Skips the seven characters of "assets/", so "assets/img/cat.png" opens
                // "img/cat.png" in the asset manager.
                fin = context.getAssets().open(path.substring(7));
            } else
                fin = new FileInputStream(path);
            FileOutputStream fout = new FileOutputStream(toPath);
            int byteread=0;
            byte[] buffer = new byte[1024];
            while((byteread=fin.read(buffer))!=-1){
                fout.write(buffer, 0, byteread);
            }
            fin.close();
            fout.close();
        }catch (Exception e){
  // Any read or write failure returns null instead of a path.
  toPath = null;
        }
        return toPath;  

    }  
}
