/*
 * Acts as the Android activity that hosts the Unity player and exposes public methods Unity calls
 * by name, answering through UnitySendMessage with caller-chosen target and method names.
 * RequestProduct creates the billing helper and queries inventory. tryToStartPurchaseFlow,
 * tryToConsumePurchase and onActivityResult all use that helper, so RequestProduct must run first.
 * The other methods start CustomWebView or GaminfinityActivity with intent extras, register for
 * cloud messages, report storage sizes, and forward memory warnings to Unity. The helper lives
 * until onDestroy disposes it.
 */
package com.garravan.androidpluginforunity;

import IAB.FunyoursIabHelper;
import IAB.FunyoursIabResult;
import IAB.Inventory;
import IAB.Purchase;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import customwebview.CustomWebView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class CustomActivity extends UnityPlayerNativeActivity
{
	 Context context;
	 private static final String TAG = "AndroidPlugin";
	 /**
	  * Created once in RequestProduct, then shared by the purchase, consume and activity-result
	  * paths; onDestroy disposes it and sets it back to null.
	  */
	 FunyoursIabHelper m_IabHelper  = null ;
	
	 // 新增做GCM
	 String SENDER_ID="";
	 /**
	  * Request code for the error dialog that checkPlayServices shows; any activity result with
	  * this code goes to onActivityResult like any other.
	  */
	 private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	 GoogleCloudMessaging gcm;

	 @Override
	 protected void onCreate(Bundle mybundle)
	 {
		 super.onCreate(mybundle);
	 }

	 @Override
	protected void onDestroy()
	{
		if(m_IabHelper != null)
		{
			m_IabHelper.dispose();
			m_IabHelper = null;
		}
		super.onDestroy();
	}

    // Entitle to buy specific item
    public boolean tryToStartPurchaseFlow(String pSku, String pTarget, String pMethod)
    {
    	// True means only that the purchase UI was launched; the outcome arrives later in the
    	// listener, and false covers an empty or null sku and a busy helper.
    	boolean Success = false;

    	if(pSku != null && !pSku.isEmpty() )
    	{
        	// Launch the purchase UI flow.
			Log.d(TAG, "Ask to Buy : " + pSku);
			try
			{
				// REQUEST_RID tags the purchase result so handleActivityResult in onActivityResult
				// can claim it and run this listener.
				m_IabHelper.launchPurchaseFlow(this, pSku, REQUEST_RID, new FunyoursIabHelper.OnIabPurchaseFinishedListener(){
					@Override
					public void onIabPurchaseFinished(FunyoursIabResult result, Purchase purchase)
					{
						Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
						// Failed purchases end here, so Unity gets no message for them.
						if (result.isFailure())
						{
							return;
						}
						else
						{
							// Payload is the purchase JSON and its signature joined by one ';',
							// for example "{…};sig".
							UnityPlayer.UnitySendMessage(pTarget, pMethod, purchase.getOriginalJson() + ";" + purchase.getSignature());
						}
					}
				});
				Success = true;
			}
			catch(IllegalStateException e)
			{
				// may occur if the IabHelper is still busy with processing.
			}
    	}
    	return Success;
    }
    
 // Get googleplay actual product info
    public void RequestProduct( String pVerifyGooglePlayCode, final String pTarget, final String pMethod)
    {
        // Create the helper, passing it our context and the public key to verify signatures with
        if(m_IabHelper == null)
        {
            Log.d(TAG, "Creating IAB helper.");
            // The key is used only when the helper is first built; later calls reuse that helper
            // and ignore a different key.
            m_IabHelper = new FunyoursIabHelper(this, pVerifyGooglePlayCode);
            m_IabHelper.enableDebugLogging(true);     
        }
    	
		// Setup and the inventory query run only when inAppServiceSupported returns false;
		// otherwise the method sends nothing to Unity.
		if (m_IabHelper.inAppServiceSupported() == false)
		{
	        Log.d(TAG, "Starting setup.");
	        m_IabHelper.startSetup(new FunyoursIabHelper.OnIabSetupFinishedListener() {
	            public void onIabSetupFinished(FunyoursIabResult result) {
	                Log.d(TAG, "Setup finished.");
	
	                if (result.isSuccess()) {
	                    // we have a success
	                    Log.d(TAG, "Setup successful. Querying inventory.");
	                    // The inventory query is nested in the setup callback because it may only
	                    // start after setup succeeds; a failed setup sends nothing to Unity.
	                    m_IabHelper.queryInventoryAsync( new FunyoursIabHelper.QueryInventoryFinishedListener(){
	                    	@Override
							public void onQueryInventoryFinished(FunyoursIabResult result, Inventory inventory)
	    	                {
	    		                Log.d(TAG, "Query inventory finished.");
	    		
	    		                if (result.isFailure())
	    		                {
	    		                	return;
	    		                }
	    		                else
	    		                {
									// Unity receives the inventory's toString text; a failed query
									// sends nothing.
									UnityPlayer.UnitySendMessage(pTarget, pMethod, inventory.toString() );
	    		                }
	    	                }
	                    });
	                }        
	            }
	        });
		}
    }
    
    public void tryToConsumePurchase( final String[] token )
    {
    	// Consume the purchase
        runOnUiThread(new Runnable() {
            public void run() {
			// Each token in the array becomes one consume request. The null listener means no
			// result goes back to Unity, and the call runs on the UI thread.
			m_IabHelper.consumeAsync(Arrays.asList(token), null);
            }
        });
    }
	/**
	 * Request code shared by launchPurchaseFlow and handleActivityResult; both must use the same
	 * value for the purchase result to be matched.
	 */
	static final int REQUEST_RID = 40128;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
	    // The billing helper sees every result first; only results it does not claim reach the
	    // superclass.
	    if (m_IabHelper.handleActivityResult(requestCode, resultCode, data))
	    {
	        Log.d(TAG, "onActivityResult handled by IABUtil.");
	    }
	    else
	    {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}

	// get app's version name in androidmanifest.xml
	public String GetVersionName()
	{
		// Stays "" when the package lookup fails, so callers get an empty name instead of an
		// exception.
		String versionName="";
		try
		{
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			versionName =packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionName;
	}

    public void Request1758Billing(String secret_key, String private_key)
    {
    }

    public void OpenUrl(String pUrl, String pTarget, String pMethod , String pReceive)
	{
    	if(pUrl != null && !pUrl.isEmpty())
    	{
	        	// CustomWebView reads these four extras by key; pTarget, pMethod and pReceive are
	        	// passed through unchecked.
	        	Intent WebViewIntent = new Intent(this, CustomWebView.class);
	        	WebViewIntent.putExtra("url", pUrl);
	        	WebViewIntent.putExtra("target", pTarget);
	        	WebViewIntent.putExtra("method", pMethod);
	        	WebViewIntent.putExtra("receive", pReceive);
	        	this.startActivity(WebViewIntent);
    	}
	}

    public void GamInfinityLogin(String pTarget, String pMethod, String pLoginType, String pToken, String pUrl)
    {
        System.out.println("GamInfiInstantLogin pTarget = "+pTarget+", pMethod = "+pMethod+", pLoginType = "+pLoginType);
    	// Only the empty string blocks the launch: a null argument passes, because "".equals(null)
    	// is false.
    	if(!"".equals(pTarget) && !"".equals(pMethod) && !"".equals(pLoginType))
    	{
    		// 使用Intent呼叫內部的Activity
    		Intent GaminfinityIntent = new Intent(this, GaminfinityActivity.class);
    		// 呼叫GaminfinityActivity
    		GaminfinityIntent.putExtra("target", pTarget); 
    		GaminfinityIntent.putExtra("method", pMethod); 
    		GaminfinityIntent.putExtra("login_type", pLoginType); 
    		GaminfinityIntent.putExtra("token", pToken); 
    		GaminfinityIntent.putExtra("gaminfinityserverurl", pUrl); 
    		// 開啟GaminfinityActivity
            startActivity(GaminfinityIntent);
    	}
    }

    // Android 端顯示FB的分享視窗 
    public void FacebookShareDialog(String pTarget, String pMethod, String pName, String pCaption, String pDescription) {
        // 使用Intent呼叫內部的Activity
        Intent GaminfinityIntent = new Intent(this, GaminfinityActivity.class);
        // 設定Type為FB的分享視窗
        GaminfinityIntent.putExtra("login_type", "Share Dialog"); 
    	GaminfinityIntent.putExtra("target", pTarget); 
    	GaminfinityIntent.putExtra("method", pMethod); 
        GaminfinityIntent.putExtra("feed_dialog_name", pName); 
    	GaminfinityIntent.putExtra("feed_dialog_caption", pCaption); 
    	GaminfinityIntent.putExtra("feed_dialog_description", pDescription); 
    	// 開啟GaminfinityActivity
        startActivity(GaminfinityIntent);
    }
    
    public void FacebookShareImage(String pTarget, String pMethod, String pMessage, String pImageLocalPath) {
        // 使用Intent呼叫內部的Activity
        Intent GaminfinityIntent = new Intent(this, GaminfinityActivity.class);
        // 設定Type為FB的分享圖片
        GaminfinityIntent.putExtra("login_type", "Share Image"); 
    	GaminfinityIntent.putExtra("target", pTarget); 
    	GaminfinityIntent.putExtra("method", pMethod); 
        GaminfinityIntent.putExtra("message", pMessage); 
    	GaminfinityIntent.putExtra("image_local_path", pImageLocalPath); 
    	System.out.println("FacebookShareImage, "+pTarget+", "+pMethod);
    	// 開啟GaminfinityActivity
        startActivity(GaminfinityIntent);
    }
    
    public void GetAchievement(String pLoginType, String pAccountID, String pAchievementID) {

        // 使用Intent呼叫內部的Activity
        Intent GaminfinityIntent = new Intent(this, GaminfinityActivity.class);
        // Any achievement_id makes GaminfinityActivity unlock the achievement and finish at once,
        // whatever login_type holds, and nothing is sent back to Unity.
        GaminfinityIntent.putExtra("login_type", pLoginType);
        GaminfinityIntent.putExtra("account_id", pAccountID);
        GaminfinityIntent.putExtra("achievement_id", pAchievementID);
        startActivity(GaminfinityIntent);
    }
    public String RegisterToGCMAndGetID(String sender_id)
    {
        String regid="";
        SENDER_ID=sender_id;
   	 // start get google cloud ID
		 try{
			 gcm=GoogleCloudMessaging.getInstance(UnityPlayer.currentActivity);
			 // register blocks on network I/O, so the caller waits for it. On IOException the
			 // error is logged and "" is returned.
			 regid = gcm.register(SENDER_ID);
			 String msg = "Device registered, registration ID=" + regid;
			 Log.d(TAG, msg);
		 } catch (IOException ex)
		 {
			 Log.d(TAG, "Error :" + ex.getMessage());
		 }
		// end get google cloud id
    	return regid;
    	
    }
	/**
	 * Size in bytes of the partition that holds external storage or the data directory.
	 */
	public long totalSpace(boolean external)
	{
		if (external)
		{
			File path = Environment.getExternalStorageDirectory();
			return path.getTotalSpace();
		}
		else
		{
			File path = Environment.getDataDirectory();
			return path.getTotalSpace();
		}
	}
	public long freeSpace(boolean external)
	{
		if (external)
		{
			File path = Environment.getExternalStorageDirectory();
			long size1 = path.getFreeSpace();
			long size2 = Environment.getDataDirectory().getFreeSpace();
			// external storage that reports the same free space as the data partition is treated as absent
			if (size1 == size2) {
				return 0;
			}
			return size1;
		}
		else
		{
			File path = Environment.getDataDirectory();
			return path.getFreeSpace();
		}
	}
	public long busySpace(boolean external)
	{
		long busy;
		if (external)
		{
			File path = Environment.getExternalStorageDirectory();
			// Counts the bytes this app cannot use, so space the system reserves counts as busy.
			// Example: total 10000, usable 4000 gives 6000.
			busy = path.getTotalSpace() - path.getUsableSpace();
		}
		else
		{
			File path = Environment.getDataDirectory();
			busy = path.getTotalSpace() - path.getUsableSpace();
		}
		return busy;
	}

	private boolean checkPlayServices()
	{
	    Log.d(TAG, "checkPlayServices");
		// Returns true only on SUCCESS; a recoverable error also shows the platform's fix-it
		// dialog, and an unrecoverable one is only logged.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
		boolean Success = false;
		
	    if (resultCode != ConnectionResult.SUCCESS)
	    {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
	        {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, UnityPlayer.currentActivity,
	                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        }
	        else
	        {
	            Log.i(TAG, "This device is not supported.");
	        }
	    }
	    else
	    {
	    	Success = true;
	    }
	    return Success;
	}
	 
	@Override
	public void onLowMemory()
	{
	    super.onLowMemory();
		Log.e(TAG, "onLowMemory() -> clearImageCacheFu!!!");
		ActivityManager actManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memInfo);
		// Shifting right by 10 turns bytes into kilobytes, so 2097152 bytes logs as 2048k.
		Log.i(TAG, "剩餘記憶體:" + (memInfo.availMem >> 10) + "k");
		Log.i(TAG, "是否是低記憶體運行：" + memInfo.lowMemory); // 是否低記憶體運行
		Log.i(TAG, "當系統剩餘記憶體低於" + (memInfo.threshold >> 10) + "k時就視為低記憶體運行");
		// After logging, Unity's GameMainObject receives OnMemoryWarning with an empty message.
		UnityPlayer.UnitySendMessage("GameMainObject", "OnMemoryWarning", "");
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	@Override
	public void onTrimMemory(int level)
	{
		Log.e(TAG, " onTrimMemory ... level:" + level);
		// Every trim level, however mild, raises the same OnMemoryWarning as onLowMemory.
		UnityPlayer.UnitySendMessage("GameMainObject", "OnMemoryWarning", "");
	}
}
