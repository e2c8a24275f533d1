/*
 * Checks that 182 gets an empty 258 while advertisements is empty, and the image and url, each
 * ended by \2, once a row exists.
 */
package pritarex;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class AdvertisementTest {
    @BeforeClass
    public static void up() throws Exception {
        start();
    }

    @Test
    public void emptyAnswerWithoutAdvertisementThenOneComesBack() throws Exception {
        Client c = login("ad");
        c.send(182);
        assertEquals("", c.expect(258));
        db().execute("INSERT INTO advertisements(image,url) VALUES ('a.png','http://x/')");
        c.send(182);
        assertEquals("a.png\2http://x/\2", c.expect(258));
    }
}
