package IAB;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Play in-app billing (version 3) for managed items: binds the Play billing service, lists the
 * owned purchases, runs the buy flow and consumes. A purchase counts only if its signature
 * verifies against the public key given to the constructor. Listeners run on the main thread.
 */
public class FunyoursIabHelper
{
	private static final String TAG = "FunyoursIabHelper";
	private static final int API = 3;
	private static final String ITEM_TYPE = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	/** Play's response codes, then the helper's own failure codes. */
	private static final int USER_CANCELED = 1;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ERROR = 6;
	private static final int REMOTE_EXCEPTION = -1001;
	private static final int VERIFICATION_FAILED = -1003;
	private static final int SEND_INTENT_FAILED = -1004;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(FunyoursIabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(FunyoursIabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		/** purchase is null unless result is a success. */
		void onIabPurchaseFinished(FunyoursIabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener
	{
		/** The last failure among the tokens, or a success. */
		void onConsumeFinished(FunyoursIabResult result);
	}

	private final Context mContext;
	private final String mPublicKey;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog;
	private boolean mSetupDone;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * base64PublicKey is the app's base64 X.509 RSA public key, which signs its purchases.
	 */
	public FunyoursIabHelper(Context context, String base64PublicKey)
	{
		mContext = context.getApplicationContext();
		mPublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	private void logDebug(String msg)
	{
		if (mDebugLog)
		{
			Log.d(TAG, msg);
		}
	}

	/** True once setup has bound the service and found in-app billing supported. */
	public boolean inAppServiceSupported()
	{
		return mSetupDone;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(binder);
				FunyoursIabResult result;
				try
				{
					int response = mService.isBillingSupported(API, mContext.getPackageName(), ITEM_TYPE);
					mSetupDone = response == 0;
					result = new FunyoursIabResult(response, mSetupDone ? "Setup successful." : "In-app billing not supported.");
				}
				catch (RemoteException e)
				{
					result = new FunyoursIabResult(REMOTE_EXCEPTION, "RemoteException during setup.");
				}
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
				mSetupDone = false;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			mServiceConn = null;
			listener.onIabSetupFinished(new FunyoursIabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/** Lists the owned purchases off the main thread; those not signed with the key are left out. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		AsyncTask.execute(() -> {
			Inventory inventory = new Inventory();
			FunyoursIabResult result = queryPurchases(inventory);
			logDebug("Inventory: " + result);
			mHandler.post(() -> listener.onQueryInventoryFinished(result, inventory));
		});
	}

	private FunyoursIabResult queryPurchases(Inventory inventory)
	{
		String continuation = null;
		try
		{
			do
			{
				Bundle owned = mService.getPurchases(API, mContext.getPackageName(), ITEM_TYPE, continuation);
				int response = owned.getInt(RESPONSE_CODE);
				if (response != 0)
				{
					return new FunyoursIabResult(response, "Error refreshing inventory.");
				}
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				for (int i = 0; i < data.size(); i++)
				{
					if (verify(data.get(i), signatures.get(i)))
					{
						inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
					}
				}
				continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
			}
			while (continuation != null);
		}
		catch (RemoteException e)
		{
			return new FunyoursIabResult(REMOTE_EXCEPTION, "RemoteException while refreshing inventory.");
		}
		return new FunyoursIabResult(0, "Inventory refresh successful.");
	}

	/**
	 * Starts the buy screen for result; its result must be handed to handleActivityResult, which
	 * calls listener. Throws IllegalStateException before setup has succeeded.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		if (!mSetupDone)
		{
			throw new IllegalStateException("Billing is not set up.");
		}
		FunyoursIabResult result;
		try
		{
			Bundle buy = mService.getBuyIntent(API, mContext.getPackageName(), sku, ITEM_TYPE, "");
			int response = buy.getInt(RESPONSE_CODE);
			if (response == 0)
			{
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
				act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new FunyoursIabResult(response, "Unable to buy item.");
		}
		catch (RemoteException e)
		{
			result = new FunyoursIabResult(REMOTE_EXCEPTION, "RemoteException while starting the purchase.");
		}
		catch (IntentSender.SendIntentException e)
		{
			mPurchaseListener = null;
			result = new FunyoursIabResult(SEND_INTENT_FAILED, "Failed to send the buy intent.");
		}
		listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Claims the buy screen's result (the request code of a pending purchase flow) and tells its
	 * listener. Returns false for any other result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != mRequestCode || mPurchaseListener == null)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		int response = data == null ? ERROR : data.getIntExtra(RESPONSE_CODE, 0);
		FunyoursIabResult result;
		Purchase purchase = null;
		if (resultCode != Activity.RESULT_OK || response != 0)
		{
			result = new FunyoursIabResult(response == 0 ? USER_CANCELED : response, "Purchase not completed.");
		}
		else
		{
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (verify(json, signature))
			{
				purchase = new Purchase(json, signature);
				result = new FunyoursIabResult(0, "Purchase successful.");
			}
			else
			{
				result = new FunyoursIabResult(VERIFICATION_FAILED, "Signature verification failed.");
			}
		}
		logDebug("Purchase: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** SHA1withRSA over the purchase JSON, checked with the constructor's key. */
	private boolean verify(String json, String signature)
	{
		try
		{
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			verifier.update(json.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			// A missing or malformed key, JSON or signature does not verify.
			return false;
		}
	}

	/** Consumes the purchases with these tokens off the main thread; listener may be null. */
	public void consumeAsync(final List<String> tokens, final OnConsumeFinishedListener listener)
	{
		AsyncTask.execute(() -> {
			FunyoursIabResult result = new FunyoursIabResult(0, "Consumed.");
			for (String token : tokens)
			{
				try
				{
					int response = mService.consumePurchase(API, mContext.getPackageName(), token);
					if (response != 0)
					{
						result = new FunyoursIabResult(response, "Error consuming " + token);
					}
				}
				catch (RemoteException e)
				{
					result = new FunyoursIabResult(REMOTE_EXCEPTION, "RemoteException while consuming " + token);
				}
			}
			logDebug("Consume: " + result);
			if (listener != null)
			{
				FunyoursIabResult done = result;
				mHandler.post(() -> listener.onConsumeFinished(done));
			}
		});
	}

	public void dispose()
	{
		if (mServiceConn != null)
		{
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mSetupDone = false;
		mPurchaseListener = null;
	}
}
