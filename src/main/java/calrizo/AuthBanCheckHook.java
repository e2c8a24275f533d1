package calrizo;

import java.util.List;

import org.obrarix.events.EventListener;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.users.User;

public class AuthBanCheckHook implements EventListener {

	@Override
	public boolean handle(Object subject, Object args) {

		Session session = (Session) subject;
		User user = (User) args;

		// Expired bans are dropped here, so only a ban still in force, on the user or on the
		// session's address, can block the session.
		List<ModerationBan> bans = ModerationCenter.getInstance()
				.getBansForUserId(user.id, false);
		bans.addAll(ModerationCenter.getInstance().getBansForIp(
				session.getConnection().getIpAddress(), false));

		if (bans.isEmpty()) {
			return true;
		}

		// With several active bans, only the first (user bans before address bans) supplies the message.
		ModerationBan ban = bans.get(0);

		ServerMessage msg = new ServerMessage(35);
		msg.appendStr(ban.message);
		session.send(msg);

		return false;
	}

}
