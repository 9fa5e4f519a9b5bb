/*
 * Reads the APK's packaged assets through the current Unity activity's AssetManager. It can test
 * whether a name is listed in an asset directory, check an asset's MD5, and read an asset in full
 * as bytes or as a string. Each public method fetches the AssetManager again, so they share no
 * state, but all of them need UnityPlayer.currentActivity to be set. Failures are logged and
 * returned as false or null instead of being thrown. It also builds the expected main OBB file
 * path from the package name and version code.
 */
package com.ez.demo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;

public class ReadFile {
	
  /**
   * Builds external storage + "/Android/obb/<package>/main.<versionCode>.<package>.obb"; for
   * example, package com.x at version 12 gives .../Android/obb/com.x/main.12.com.x.obb. Returns
   * null when the package manager can't find the app's own package.
   */
  private static String getObbFilePath(Context context)
  {
	  try {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + context.getPackageName() + File.separator + "main." + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "." + context.getPackageName() + ".obb";
	  } catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	  }
	  return null;
  }
  
  public static String getObbFileFullPath()
  {
	  // Uses the application context of the current Unity activity, so that activity must already
	  // exist.
	  return getObbFilePath(UnityPlayer.currentActivity.getApplicationContext());
  }
  
  /**
   * True only when resname is listed under the apkfile asset directory and the asset at otherName
   * hashes to md5, so the listing check and the hash may concern different paths. The comparison
   * is exact, so md5 must be in the lowercase 32-character hex form that getFileMD5 produces.
   */
  public static boolean IsFileExistInApk(String apkfile,String resname,String otherName,String md5){
        if (IsFileExistInApk(apkfile, resname)){
        	AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
        	if ( assetManager == null ){
        		return false;
        	}
            try {
	        	// 判断文件MD5是否相同
	        	InputStream stream_tmp = assetManager.open(otherName);
	        	String fileMD5 = getFileMD5(stream_tmp);
	        	stream_tmp.close();
	        	// A hashing failure yields an empty string, which fails this comparison.
	        	boolean bMD5 = fileMD5.equals(md5);
	            if( !bMD5 ){
	                Log.e("md5", "java:" + fileMD5);
	                Log.e("md5", "c#:" + md5);
	                return false;
	            }
        	    return true;
            }catch ( Exception e ) {
               Log.e( "Load",e.toString() );
        	   return false;
        	}
        }else{
        	return false;
        }
  }

  /**
   * assetManager.list returns the entry names inside the apkfile directory rather than full paths,
   * so resname must be a bare name; any listing error counts as absent.
   */
  public static boolean IsFileExistInApk( String apkfile,String resname )
  {
	AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
	if ( assetManager == null ){
		Log.e( "unity","assetManager == null !!!" );
		return false;
	}
    try {
    	String[] hFiles = assetManager.list(apkfile);
        if(hFiles != null && hFiles.length >0){
            for( int i = 0 ; i < hFiles.length ;++i ){
                if( hFiles[i].equals( resname ) )
                	return true;
            }
        }
	    return false;
    }catch ( Exception e ) {
        Log.e( "Load",e.toString() );
    	return false;
    }
  }

  /**
   * Returns the whole asset as bytes, or null when there is no AssetManager or the asset can't be
   * opened; a read error partway through yields the bytes read so far.
   */
  public static byte[] LoadResourcesByteFromApk( String resname )
  {
    Log.e( "Load","LoadResourcesByteFromApk: " + resname );
	AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
	InputStream stream = null;
	byte[] bytes = null;
	if ( assetManager == null ){
		Log.e( "unity","assetManager == null !!!" );
		return null;
	}
    try {
	   stream = assetManager.open(resname);
    }catch ( Exception e ) {
       Log.e( "Load",e.toString() );
       return null;
    }
	if( stream != null ){
		 bytes = ReadTextBytes(stream);
	}
	return bytes;
  }

  /**
   * Same lookup as LoadResourcesByteFromApk, but decodes the content to a String.
   */
  public static String LoadResourcesStringFromApk( String resname )
  {
    Log.e( "Load","LoadResourcesStringFromApk: " + resname );
	AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
	InputStream stream = null;
	if ( assetManager == null ){
		Log.e( "unity","assetManager == null !!!" );
		return null;
	}
	try {
		   stream = assetManager.open(resname);
	}catch ( Exception e ) {
		   Log.e( "Load",e.toString() );
		   return null;
    }
	if( stream != null ){
		return ReadTextBytesString(stream);
	}
	return null;
  }


  /**
   * Copies the stream in 1 KB chunks until read returns -1, then closes it; on an exception it
   * logs and returns whatever was copied.
   */
  private static byte[] ReadTextBytes( InputStream stream )
  {
	  ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int len = 0;  
      try{
	      while ((len = stream.read(buffer)) != -1) {  
	    	  outputStream.write(buffer, 0, len);  
	      }
	      outputStream.close();  
	      stream.close();
      }catch ( Exception e ) {
    	  Log.e( "Read",e.toString() );
      }
      return outputStream.toByteArray(); 
  }
  
  private static String ReadTextBytesString( InputStream stream )
  {
	  ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int len = 0;  
      try{
	      while ((len = stream.read(buffer)) != -1) {  
	    	  outputStream.write(buffer, 0, len);  
	      }
	      outputStream.close();  
	      stream.close();
      }catch ( Exception e ) {
    	  Log.e( "Read",e.toString() );
      }
      // ByteArrayOutputStream.toString() decodes with the platform default charset.
      return outputStream.toString(); 
  }
  
  /**
   * Feeds the stream through MD5 in 1 KB chunks and renders the 16-byte digest as 32 lowercase hex
   * characters; it does not close the stream, which is left to the caller.
   */
  private static String getFileMD5(InputStream is) {
      try {
          MessageDigest md = MessageDigest.getInstance("MD5");
          byte[] buffer = new byte[1024];
          int length = -1;
          while ((length = is.read(buffer, 0, 1024)) != -1) {
              md.update(buffer, 0, length);
          }
          StringBuffer md5 = new StringBuffer();
          byte[] array = md.digest();
          for (int i = 0; i < array.length; i++) {
              // Pads values below 0x10 so each byte takes two digits, e.g. 0x0a becomes "0a"
              // rather than "a".
              if ((array[i] & 0xff) < 0x10)
                  md5.append("0").append(Integer.toHexString(array[i] & 0xff));
              else
                  md5.append(Integer.toHexString(array[i] & 0xff));
          }
          return md5.toString();
      } catch (Exception e) {
          e.printStackTrace();
          return "";
      }

  }
}
