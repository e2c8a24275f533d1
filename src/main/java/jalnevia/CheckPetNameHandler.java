package jalnevia;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Answers 36 with 0 for an acceptable pet name, 1 for a wrong length (1..15), 2 for a character that is no letter or digit.
 */
public class CheckPetNameHandler implements SessionMessageHandler
{
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response)
    {
        String name = request.readStr();
        // Length wins: a 20-character name with symbols stays 1, because the loop sets 2 only
        // while reason is 0. An empty name gives 1. isLetterOrDigit accepts any Unicode letter.
        int reason = (name.length() < 1 || name.length() > 15) ? 1 : 0;
        for (char c : name.toCharArray())
            if (reason == 0 && !Character.isLetterOrDigit(c))
                reason = 2;

        response.init(36);
        response.appendInt(reason);
        session.send(response);
    }
}
