package IAB;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the user owns, each signed with the app's key.
 */
public class Inventory
{
	private final List<Purchase> mPurchases = new ArrayList<>();

	void addPurchase(Purchase purchase)
	{
		mPurchases.add(purchase);
	}

	/**
	 * One purchase a line, as its JSON and signature joined by ";" (the form of a purchase
	 * reply); empty when nothing is owned.
	 */
	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder();
		for (Purchase purchase : mPurchases)
		{
			text.append(text.length() == 0 ? "" : "\n").append(purchase.getOriginalJson()).append(';').append(purchase.getSignature());
		}
		return text.toString();
	}
}
