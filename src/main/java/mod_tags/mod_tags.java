/*
 * Module for user tags: it registers a login listener that stores each user's tags in the session
 * and a handler for client message 263, and it provides the static query that reads a user's tags.
 */
package mod_tags;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;
import org.obrarix.storage.DatabaseResult;

@ModuleInfo(
    name = "mod_tags",
    description = "Enables support for user 'tags', showing interests like hobbies etc.",
    author = "Sam 'Sammy'",
    url = "http://modules.example/mod_tags/",
    version = "1.0.0",
    requires = {}
)
public final class mod_tags extends Module
{
    public mod_tags()
    {
        getAutoLoader().eventListener(Session.onLogin, new LoginHook());

        getAutoLoader().msgHandler(263, new GetUserTagsHandler());
    }

    public static List<String> getTagsForUser(int id)
    {
        // The initial capacity of 10 is only a starting size, and the list grows when a user has
        // more tags.
        List<String> tags = new ArrayList<String>(10);

        DatabaseResult res = ObraRix.getInstance().getDb().query("SELECT tag FROM user_tags WHERE user_id=" + id);

        while (res.row())
        {
            tags.add(res.getString("tag"));
        }

        // The result is released after every row has been read; a user with no tags gets an empty
        // list, never null.
        res.release();

        return tags;
    }
}
