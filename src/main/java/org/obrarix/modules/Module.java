/*
 * Base for server modules that can be loaded and unloaded, pulsed on a timer and configured. load
 * injects the module's payload, runs onLoad and ejects the payload again if onLoad fails; unload
 * reverses this once. A caller polls pulse, which runs onPulse at most once per interval. Config
 * values live in a map that mirrors the system_moduleconfig rows for the module's name. That name
 * comes from the ModuleInfo annotation, so reloadConfig, setConfigValue, deleteConfigValue and
 * toString need the subclass to carry that annotation.
 */
package org.obrarix.modules;

import java.util.HashMap;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.core.Logger;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;
import org.obrarix.util.Version;

/**
 * Modular addition to the server.
 * 
 */
public abstract class Module 
{
    private boolean loaded;
    private long pulseInterval;
    private long lastPulseTime;
    /**
     * Maps each required module name to a version; the one-argument require stores null.
     */
    private final Map<String, Version> requirements;
    private final Map<String, String> config;
    private final ModulePayload payload;
    
    protected Module()
    {
        this.requirements = new HashMap<String, Version>(0);
        this.config = new HashMap<String, String>(0);
        this.payload = new ModulePayload();
    }
    
    protected final void require(final String module)
    {
        this.require(module, null);
    }
    
    protected final void require(final String module, final Version version)
    {
        this.requirements.put(module, version);
    }
    
    public final Map<String, Version> getRequirements()
    {
        return this.requirements;
    }
    
    public boolean loaded()
    {
        return this.loaded;
    }
    
    /**
     * Calling load again after a successful load returns true without reinjecting or rerunning
     * onLoad.
     */
    public final boolean load()
    {
        if (this.loaded)
        {
            return true;
        }
        
        // The payload is injected before onLoad, so onLoad can already rely on it.
        this.payload.inject();
        this.loaded = this.onLoad();
        
        if (!this.loaded)
        {
            this.payload.eject();
        }
        
        return this.loaded;
    }
    
    public final void unload()
    {
        if (this.loaded)
        {
            // The flag is cleared first, so a second unload call does nothing, even if onUnload
            // throws.
            this.loaded = false;
            this.payload.eject();
            this.onUnload();
        }
    }
    
    public final ModulePayload getAutoLoader()
    {
        return this.payload;
    }
    
    protected boolean onLoad()
    {
        return true;
    }
    
    protected void onUnload()
    {
    }
    
    protected void onPulse()
    {
    }
    
    protected void enablePulseTimer(final int pulseSeconds)
    {
        // Seconds become milliseconds; for example, 5 gives 5000, and any value above zero turns
        // pulsing on.
        this.pulseInterval = pulseSeconds * 1000;
    }
    
    protected void disablePulseTimer()
    {
        this.pulseInterval = 0;
    }
    
    public boolean hasPulseEnabled()
    {
        if (this.pulseInterval > 0)
        {
            return true;
        }
        
        return false;
    }
    
    public final void pulse()
    {
        final long nowTime = System.currentTimeMillis();
        
        // lastPulseTime starts at 0, so the first call runs at once. The test is strict, so with
        // 5000 a pulse needs more than 5000 ms since the last one.
        if (nowTime - this.lastPulseTime > this.pulseInterval)
        {
            try
            {
                this.onPulse();
            }
            catch (Exception ex)
            {
                Logger.getInstance().error(this, "Error on pulse.", ex);
            }
            finally
            {
                // Set even when onPulse throws, so a failing module still waits a full interval
                // before it is tried again.
                this.lastPulseTime = nowTime;
            }
        }
    }
    
    public String getStatusString()
    {
        return null;
    }
    
    public final void reloadConfig()
    {
        // Cleared first, so keys whose rows are gone do not survive a reload.
        this.config.clear();
        final DatabaseResult result = ObraRix.getInstance().getDb().query(
                new StringBuilder("SELECT module,`key`,`value` FROM system_moduleconfig WHERE module='")
                    .append(SQLHelper.escape(this.getMetaInfo().name()))
                    .append("'").toString());
        
        while (result.row())
        {
           this.config.put(result.getString("key"), result.getString("value"));
        }
        
        result.release();
    }
    
    public final String getConfigValue(final String key)
    {
        return this.config.get(key);
    }
    
    public final void setConfigValue(final String key, final String value)
    {
        // Drops the key from the map and deletes its row only if the key is already in the map.
        this.deleteConfigValue(key);
        
        this.config.put(key, value);
        
        // This delete also runs for keys that were never in the map, so a stale row cannot clash
        // with the insert below.
        ObraRix.getInstance().getDb().execute(
                new StringBuilder("DELETE FROM system_moduleconfig WHERE module='")
                    .append(this.getMetaInfo().name())
                    .append("' AND `key`='").append(SQLHelper.escape(key))
                    .append("'").toString());
        
        ObraRix.getInstance().getDb().execute(
                new StringBuilder("INSERT INTO system_moduleconfig(module,`key`,`value`) VALUES ('")
                    .append(this.getMetaInfo().name())
                    .append("','").append(SQLHelper.escape(key))
                    .append("','").append(SQLHelper.escape(value))
                    .append("')").toString());
    }
    
    public final void deleteConfigValue(final String key)
    {
        if (this.config.containsKey(key))
        {
            this.config.remove(key);
            
            ObraRix.getInstance().getDb().execute(
                    new StringBuilder("DELETE FROM system_moduleconfig WHERE module='")
                    .append(this.getMetaInfo().name())
                    .append("' AND `key`='").append(SQLHelper.escape(key))
                    .append("'").toString());
        }
    }
    
    public final ModuleInfo getMetaInfo()
    {
        // Returns null when the subclass has no ModuleInfo annotation.
        return this.getClass().getAnnotation(ModuleInfo.class);
    }
    
    @Override
    public final String toString()
    {
        // Gives the name and version joined by a slash, such as "chat/1.0".
        return new StringBuilder(this.getMetaInfo().name()).append("/").append(this.getMetaInfo().version()).toString();
    }
}
