package quanovio;

import org.obrarix.items.Item;
import org.obrarix.sessions.Session;
import org.obrarix.util.GameUtil;

public class SpinningBottleItem extends Item {
    @Override
    public void onTrigger(Session s, int state) {
        // check user position
        if (!s.getRoomUser().touches(getTile())) {
            return;
        }

        // don't be triggered while rolling something..
        if (hasTimeout()) {
            return;
        }

        // start rolling
        setTemporaryState("-1");
        setTimeout(3);
    }

    @Override
    protected void onTimeout() {
        // calculate final position
        int res = GameUtil.getRandomInt(0, 7);

        // display
        setPersistentState(Integer.toString(res));
    }

}
