package quanovio;

import org.obrarix.items.Item;
import org.obrarix.sessions.Session;
import org.obrarix.util.GameUtil;

public class DiceItem extends Item {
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

        // roll dice or close it
        if (state == -1) {
            setPersistentState("0");
        } else {
            setTemporaryState("-1");
            setTimeout(4);
        }
    }

    @Override
    public void onTimeout() {
        // calculate dice result
        int res = GameUtil.getRandomInt(1, 6);

        // display
        setPersistentState(Integer.toString(res));
    }
}
