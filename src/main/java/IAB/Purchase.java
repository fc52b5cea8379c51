package IAB;

/**
 * A purchase as the billing service gives it: its JSON and the signature over that JSON.
 */
public class Purchase
{
	private final String mOriginalJson;
	private final String mSignature;

	public Purchase(String originalJson, String signature)
	{
		mOriginalJson = originalJson;
		mSignature = signature;
	}

	public String getOriginalJson()
	{
		return mOriginalJson;
	}

	public String getSignature()
	{
		return mSignature;
	}
}
