/*
 * Stands in for the Play Store's billing service, bound in-process: it owns nothing, and its buy
 * flow (BuyScreen) ends without payment. Only pay(), which a test calls, records a paid purchase,
 * signed with the private key that the test hands it.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingStandIn extends IInAppBillingService.Stub {

	private final Context context;
	/** Owned purchases by token, as { purchase JSON, signature }. */
	private final Map<String, String[]> owned = new LinkedHashMap<>();

	public InAppBillingStandIn(Context context) {
		this.context = context;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<>();
		ArrayList<String> signatures = new ArrayList<>();
		for (String[] purchase : owned.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", 0);
		reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return reply;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", 0);
		reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, new Intent(context, BuyScreen.class), 0));
		return reply;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}

	/** The paid end of a buy flow: records the purchase and returns the result data the buy screen would give. */
	public synchronized Intent pay(String sku, PrivateKey key) throws GeneralSecurityException, JSONException {
		String token = UUID.randomUUID().toString();
		String json = new JSONObject().put("packageName", context.getPackageName()).put("productId", sku)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("purchaseToken", token).toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(key);
		signer.update(json.getBytes(StandardCharsets.UTF_8));
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		owned.put(token, new String[] { json, signature });
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
	}
}
