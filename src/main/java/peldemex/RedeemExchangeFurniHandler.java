package peldemex;

import org.obrarix.items.Item;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Redeems an exchange item from the inventory: its credit value (its definition's data) goes to the user.
 */
public class RedeemExchangeFurniHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		Item item = session.getItemInventory().getItem(request.readInt());
		if (item == null)
			return;

		int value;
		try {
			// Data that is not a plain integer makes the item unredeemable; it stays in the
			// inventory.
			value = Integer.parseInt(item.definition.data.trim());
		} catch (NumberFormatException ex) {
			return;
		}

		// Whoever removes it from the inventory first redeems it
		if (session.getItemInventory().removeItem(item.id) == null)
			return;

		// Deleted only after this request won the removal, so a repeated request returns above.
		item.delete();
		session.getUser().credits += value;
		session.getUser().saveCreditsAndPixels();
		session.sendCreditBalance();
	}
}
