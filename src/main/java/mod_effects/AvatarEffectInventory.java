/*
 * Caches a user's rows of user_effects, each with an effect id, a duration in seconds and an
 * activation time. reload deletes activated effects that have run out, then reads the rest.
 * getEffects and getEffect filter by timeLeft at the moment of the call, so an effect that expires
 * after loading drops out without a reload. activate starts the clock in memory and in the
 * database; the current effect exists only in memory.
 */
package mod_effects;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.storage.DatabaseResult;

/** A user's effects (user_effects); the duration (seconds) runs from activation. */
public class AvatarEffectInventory {
	
	public static class Effect {
		public int id;
		public int duration;
		// Unix time of activation, 0 = not activated
		public int activatedAt;
		
		public int timeLeft() {
			// Time counts down from activation, while an unactivated effect keeps its full
			// duration. For example, activated at 1000 with a duration of 600, it has 150 left at
			// 1450 and none at 1600.
			return (this.activatedAt > 0) ? this.activatedAt + this.duration - now() : this.duration;
		}
	}
	
	private final int userId;
	private final List<Effect> effects = new ArrayList<Effect>();
	private int currentEffect = -1;
	
	public AvatarEffectInventory(int userId) {
		this.userId = userId;
	}
	
	public void reload() {
		ObraRix.getInstance().getDb().execute("DELETE FROM user_effects WHERE user_id=? AND activated_at>0 AND activated_at+duration<=?", this.userId, now());
		this.effects.clear();
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM user_effects WHERE user_id=?", this.userId);
		while (result.row()) {
			Effect effect = new Effect();
			effect.id = result.getInt("effect_id");
			effect.duration = result.getInt("duration");
			effect.activatedAt = result.getInt("activated_at");
			this.effects.add(effect);
		}
		result.release();
	}
	
	/** @return Effects not run out. */
	public List<Effect> getEffects() {
		List<Effect> left = new ArrayList<Effect>();
		for (Effect effect : this.effects) {
			if (effect.timeLeft() > 0) {
				left.add(effect);
			}
		}
		return left;
	}
	
	/** @return The owned effect not run out, else null. */
	public Effect getEffect(int effectId) {
		for (Effect effect : this.getEffects()) {
			if (effect.id == effectId) {
				return effect;
			}
		}
		return null;
	}
	
	/** @return false if not owned or already activated. */
	public boolean activate(int effectId) {
		Effect effect = this.getEffect(effectId);
		if (effect == null || effect.activatedAt > 0) {
			return false;
		}
		effect.activatedAt = now();
		ObraRix.getInstance().getDb().execute("UPDATE user_effects SET activated_at=? WHERE user_id=? AND effect_id=?", effect.activatedAt, this.userId, effectId);
		return true;
	}
	
	/** @return The worn effect, -1 when none. */
	public int getCurrentEffect() {
		// A worn effect that has since run out reads as -1, without changing the stored value.
		return (this.getEffect(this.currentEffect) != null) ? this.currentEffect : -1;
	}
	
	public void setCurrentEffect(int effectId) {
		this.currentEffect = effectId;
	}
	
	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}
	
}
