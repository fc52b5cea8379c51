package com.garravan.androidpluginforunity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphPlace;

import unnamed.ClientSDK;

/**
 * Started by CustomActivity. The login_type extra selects the action: "Share Dialog", "Share
 * Image", or a type chosen by the caller for login and achievements.
 */
public class GaminfinityActivity extends Activity {
	
	private static final String KONCKKONCK_PACKAGE_KEY = "YOUR_PACKAGE_KEY";
	private static final String KONCKKONCK_PACKAGE_NAME = "com.example.package_name";
	
	/**
	 * m_Target and m_Method correspond to the target and method extras, which name the Unity
	 * receiver.
	 */
	private String m_Target;
	private String m_Method;
	private String m_pLoginType;
	private String m_pToken;
	/**
	 * These three correspond to the feed_dialog_name, feed_dialog_caption and
	 * feed_dialog_description extras set by FacebookShareDialog.
	 */
	private String m_FeedDialogName;
	private String m_FeedDialogCaption;
	private String m_FeedDialogDescription;
	/**
	 * m_ImageLocalPath and m_Message correspond to the image_local_path and message extras set by
	 * FacebookShareImage.
	 */
	private String m_ImageLocalPath;
	private String m_Message;
	/**
	 * m_AccountID and m_AchievementID correspond to the extras set by GetAchievement, which sends
	 * no target or method.
	 */
	private String m_AccountID;
	private String m_AchievementID;
	/**
	 * Corresponds to the gaminfinityserverurl extra, which only GamInfinityLogin sets.
	 */
	private String m_GaminfinityServerUrl;
	private ClientSDK m_ClientSDK;
	private Session.StatusCallback statusCallback;

	public GaminfinityActivity()
	{
		throw new Error("Unresolved compilation problems: \n\tThe import com.gaminfinity cannot be resolved\n\tClientSDK cannot be resolved to a type\n\tClientSDK cannot be resolved to a type\n\tClientSDK cannot be resolved to a type\n\tClientSDK cannot be resolved to a type\n\tClientSDK cannot be resolved to a type\n\tClientSDK cannot be resolved to a type\n\tThe method onGetAccountId(int, String) of type GaminfinityActivity must override or implement a supertype method\n");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		throw new Error("Unresolved compilation problems: \n\tClientSDK cannot be resolved to a type\n\tClientSDK cannot be resolved to a type\n");
	}
	
	void onShareDialog()
	{   
		throw new Error("Unresolved compilation problem: \n");
	}
	void onUploadImage()
	{  
		throw new Error("Unresolved compilation problem: \n");
	}
	public Request newMyRequest(Session session, final Bitmap img, String message,GraphPlace place, Request.Callback callback)
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		throw new Error("Unresolved compilation problem: \n");
    }
	
	@Override
    public void onStart()
    {
		throw new Error("Unresolved compilation problem: \n");
    }
	@Override
    public void onStop()
    {
		throw new Error("Unresolved compilation problem: \n");
    }
    
    /**
     * Receives Facebook Session state changes through Session.StatusCallback.
     */
    private class SessionStatusCallback implements Session.StatusCallback
    {
        private SessionStatusCallback()
        {
            throw new Error("Unresolved compilation problems: \n\tThe import com.gaminfinity cannot be resolved\n\tClientSDK cannot be resolved to a type\n\tClientSDK cannot be resolved to a type\n\tClientSDK cannot be resolved to a type\n\tClientSDK cannot be resolved to a type\n\tClientSDK cannot be resolved to a type\n\tClientSDK cannot be resolved to a type\n\tThe method onGetAccountId(int, String) of type GaminfinityActivity must override or implement a supertype method\n");
        }

        @Override
        public void call(final Session session, final SessionState state, final Exception exception)
        {
            throw new Error("Unresolved compilation problem: \n");
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	@Override
	protected void onResume()
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	@Override
	public void onPause()
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	@Override
	public void onDestroy()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	public void onInstantLogin()
	{
		throw new Error("Unresolved compilation problem: \n\tClientSDK cannot be resolved to a type\n");
	}
    
    public void onFacebookLogin(String token)
    {
		throw new Error("Unresolved compilation problem: \n\tClientSDK cannot be resolved to a type\n");
    }
    
	public void onGetAccountId(int responsecode, String account_id)
	{
		throw new Error("Unresolved compilation problem: \n\tThe method onGetAccountId(int, String) of type GaminfinityActivity must override or implement a supertype method\n");
	}
	
}
