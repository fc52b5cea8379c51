/*
 * Handles one request passed in intent extras by CustomActivity: unlocking an achievement, an
 * instant or Facebook login through ClientSDK, or a Facebook feed post or photo upload. onCreate
 * reads the extras, builds ClientSDK with this activity as its callback, makes sure an active
 * Facebook session exists, and then chooses the path. Paths that need an open session go through
 * SessionStatusCallback. onStart adds that callback to the session and onStop removes it. Graph
 * post results reach onCompleted and ClientSDK login results reach onGetAccountId; both send one
 * UnitySendMessage to the stored target and method, then finish.
 */
package com.garravan.androidpluginforunity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphPlace;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import unnamed.ClientSDK;

public class GaminfinityActivity extends Activity implements ClientSDK.Callback, Request.Callback {
	
	private static final String KONCKKONCK_PACKAGE_KEY = "YOUR_PACKAGE_KEY";
	private static final String KONCKKONCK_PACKAGE_NAME = "com.example.package_name";
	private static final String SHARE_DIALOG = "Share Dialog";
	private static final String SHARE_IMAGE = "Share Image";
	private static final String LOGIN_TYPE_INSTANT = "Instant Login";
	private static final String LOGIN_TYPE_FACEBOOK = "Facebook Login";
	
	private String m_Target;
	private String m_Method;
	private String m_LoginType;
	private String m_Token;
	private String m_FeedDialogName;
	private String m_FeedDialogCaption;
	private String m_FeedDialogDescription;
	private String m_ImageLocalPath;
	private String m_Message;
	private String m_AccountID;
	private String m_AchievementID;
	private String m_GaminfinityServerUrl;
	private ClientSDK m_ClientSDK;
	private Session.StatusCallback statusCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		m_Target = intent.getStringExtra("target");
		m_Method = intent.getStringExtra("method");
		m_LoginType = intent.getStringExtra("login_type");
		m_Token = intent.getStringExtra("token");
		m_FeedDialogName = intent.getStringExtra("feed_dialog_name");
		m_FeedDialogCaption = intent.getStringExtra("feed_dialog_caption");
		m_FeedDialogDescription = intent.getStringExtra("feed_dialog_description");
		m_ImageLocalPath = intent.getStringExtra("image_local_path");
		m_Message = intent.getStringExtra("message");
		m_AccountID = intent.getStringExtra("account_id");
		m_AchievementID = intent.getStringExtra("achievement_id");
		m_GaminfinityServerUrl = intent.getStringExtra("gaminfinityserverurl");
		// Passing this as the last argument routes ClientSDK's account-id result to
		// onGetAccountId.
		m_ClientSDK = new ClientSDK(this, KONCKKONCK_PACKAGE_KEY, KONCKKONCK_PACKAGE_NAME, m_GaminfinityServerUrl, this);
		statusCallback = new SessionStatusCallback();
		// An active session is reused. Otherwise one is restored from saved state or created new,
		// then made active, because onStart, onStop, onActivityResult and onSaveInstanceState all
		// call getActiveSession.
		Session session = Session.getActiveSession();
		if (session == null)
		{
			session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
			if (session == null)
			{
				session = new Session(this);
			}
			Session.setActiveSession(session);
		}
		// The order decides the path: an achievement id wins over any login type, and a Facebook
		// login that already has a token skips the session UI entirely.
		if (m_AchievementID != null)
		{
			m_ClientSDK.unlockAchievement(m_AccountID, m_AchievementID);
			finish();
		}
		else if (LOGIN_TYPE_INSTANT.equals(m_LoginType))
		{
			onInstantLogin();
		}
		else if (LOGIN_TYPE_FACEBOOK.equals(m_LoginType) && m_Token != null && !m_Token.isEmpty())
		{
			onFacebookLogin(m_Token);
		}
		else if (session.isOpened())
		{
			// An already-open session fires no state change, so the callback is invoked directly
			// to start the share or login.
			statusCallback.call(session, session.getState(), null);
		}
		else if (LOGIN_TYPE_FACEBOOK.equals(m_LoginType))
		{
			// A Facebook login without a token opens the session for reading; the callback then
			// passes the session's access token to ClientSDK.
			session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
		}
		else
		{
			// Posting on the player's behalf needs the publish permission.
			session.openForPublish(new Session.OpenRequest(this).setCallback(statusCallback).setPermissions(Arrays.asList("publish_actions")));
		}
	}
	
	void onShareDialog()
	{   
		Bundle params = new Bundle();
		params.putString("name", m_FeedDialogName);
		params.putString("caption", m_FeedDialogCaption);
		params.putString("description", m_FeedDialogDescription);
		// Posts name, caption and description to the user's feed; the response reaches onCompleted
		// through this activity.
		new Request(Session.getActiveSession(), "me/feed", params, HttpMethod.POST, this).executeAsync();
	}
	void onUploadImage()
	{  
		newMyRequest(Session.getActiveSession(), BitmapFactory.decodeFile(m_ImageLocalPath), m_Message, null, this).executeAsync();
	}
	public Request newMyRequest(Session session, final Bitmap img, String message,GraphPlace place, Request.Callback callback)
	{
		Bundle params = new Bundle();
		params.putParcelable("picture", img);
		params.putString("message", message);
		if (place != null)
		{
			params.putString("place", place.getId());
		}
		// The bitmap goes in as a parcelable "picture" parameter. Place is optional and adds its
		// id only when present.
		return new Request(session, "me/photos", params, HttpMethod.POST, callback);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back finishes the activity without any message to Unity.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
    }
	
	@Override
    public void onStart()
    {
		super.onStart();
		// Added here and removed in onStop, so session changes reach the callback only while the
		// activity is visible.
		Session.getActiveSession().addCallback(statusCallback);
    }
	@Override
    public void onStop()
    {
		super.onStop();
		Session.getActiveSession().removeCallback(statusCallback);
    }
    
    private class SessionStatusCallback implements Session.StatusCallback
    {
        @Override
        public void call(final Session session, final SessionState state, final Exception exception)
        {
            // Any state that is not open is ignored; only an open session triggers the action for
            // the stored login type.
            if (!state.isOpened())
            {
                return;
            }
            if (SHARE_DIALOG.equals(m_LoginType))
            {
                onShareDialog();
            }
            else if (SHARE_IMAGE.equals(m_LoginType))
            {
                onUploadImage();
            }
            else if (LOGIN_TYPE_FACEBOOK.equals(m_LoginType))
            {
                onFacebookLogin(session.getAccessToken());
            }
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		super.onActivityResult(requestCode, responseCode, intent);
		// Forwarding lets the Facebook session finish its login or permission flow after the
		// dialog it launched returns.
		Session.getActiveSession().onActivityResult(this, requestCode, responseCode, intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saved here so that restoreSession in onCreate can rebuild the session after the activity
		// is recreated.
		Session.saveSession(Session.getActiveSession(), outState);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	public void onInstantLogin()
	{
		m_ClientSDK.instantLogin();
	}
    
    public void onFacebookLogin(String token)
    {
		m_ClientSDK.facebookLogin(token);
    }
    
	/**
	 * Share results: Unity gets the post id, or "" when the post fails.
	 */
	@Override
	public void onCompleted(Response response)
	{
		UnityPlayer.UnitySendMessage(m_Target, m_Method, response.getGraphObject() == null ? "" : (String) response.getGraphObject().getProperty("id"));
		finish();
	}

	@Override
	public void onGetAccountId(int responsecode, String account_id)
	{
		// Unity receives the account id only for RESPONSE_OK and "" for any other code.
		UnityPlayer.UnitySendMessage(m_Target, m_Method, responsecode == ClientSDK.RESPONSE_OK ? account_id : "");
		finish();
	}
	
}
