/*
 * Holds empty Activity lifecycle hooks and two static helpers. One turns bytes into an MD5 hex
 * string, which AdMobInterstitialAd uses to name a test device; the other reads a Base64 X.509
 * public key and RSA-decrypts a byte array block by block.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

class AdLifecycleHelper
{
    public void onCreate(Activity activity){}
    public void onResume(Activity activity){}
    public void onPause(Activity activity){}
    public void onDestroy(Activity activity){}
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){}
    public static String md5Hex(byte[] data)
    {
        char[] hexDigits={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        try
        {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(data);

            byte[] md = mdTemp.digest();
            // An MD5 digest is 16 bytes, each written as two lowercase hex chars with the high
            // nibble first; e.g. byte 0xAB (-85): (-85 >>> 4) & 0xf is 0xA and -85 & 0xf is 0xB,
            // giving "ab".
            char str[] = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++)
            {
                byte byte0 = md[i];
                str[k++] = hexDigits[(byte0 >>> 4) & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Returns null instead of throwing when hashing fails, so a caller that uses the
            // result must handle null.
            return null;
        }
    }
    
 
    public static byte[] rsaDecrypt(byte[] body, String unency) throws Exception  
    {
       byte[] base64keyByte=Base64Codec.decode(unency);
       X509EncodedKeySpec x509KeySpec=new X509EncodedKeySpec(base64keyByte);
       KeyFactory keyFactory = KeyFactory.getInstance("RSA");
       PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);  
       Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");  
       cipher.init(Cipher.DECRYPT_MODE, publicKey);  
       int inputLen = body.length;  
       ByteArrayOutputStream out = new ByteArrayOutputStream();  
       int offSet = 0;  
       byte[] cache;  
       int i = 0;  
       
       // decrypt in 128-byte blocks
       while (inputLen-offSet > 0) 
       {  
           if (inputLen-offSet > 128) 
           {  
               cache = cipher.doFinal(body, offSet, 128);  
           } 
           else 
           {  
               // Each doFinal call decrypts one block on its own, and the plaintexts are joined in
               // order; e.g. a 300-byte body is read as blocks at offsets 0, 128 and 256 with
               // lengths 128, 128 and 44.
               cache = cipher.doFinal(body, offSet, inputLen-offSet);  
           }  
           out.write(cache, 0, cache.length);  
           offSet = (++i)*128;  
       }  
       byte[] decryptedData = out.toByteArray();  
       out.close();  
       return decryptedData;  
   }  

}
