package IAB;

/**
 * Outcome of a billing call: a Play billing response code (0 is OK; negative codes are the
 * helper's own) and a message.
 */
public class FunyoursIabResult
{
	private final int mResponse;
	private final String mMessage;

	public FunyoursIabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess()
	{
		return mResponse == 0;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
