package org.obrarix.modules;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.core.Logger;

/**
 * Manages module plugins for easy extensibility.
 * 
 */
public final class ModuleManager implements Runnable
{
    private static final String JAR_DIR = "/modules"; 
    
    private File jarDirectory;
    private Map<String, Module> modules;
    private Thread thread;
    private boolean alive;
    
    public ModuleManager()
    {
        // Jars are looked up under "modules" in the working directory.
        this.jarDirectory = new File(new File("").getAbsolutePath() + ModuleManager.JAR_DIR);
        this.modules = new HashMap<String, Module>();
    }
    
    /**
     * Starts the module manager.
     */
    public void start()
    {
        this.thread = new Thread(this, "ModuleManager");
        this.alive = true;
        this.thread.start();
    }
    
    /**
     * Stops the module manager.
     */
    public void stop()
    {
        // The interrupt wakes the 10 ms sleep so the loop sees alive as false promptly.
        this.alive = false;
        this.thread.interrupt();
    }
    
    @Override
    public void run()
    {
        while (this.alive)
        {
            // Holds the lock during every pulse, so a slow onPulse delays loading and unloading.
            synchronized (this.modules)
            {
                for (Module module : this.modules.values())
                {
                    if (module.hasPulseEnabled())
                    {
                        module.pulse();
                    }
                }
            }
            
            try
            {
                // The pulse interval check runs about every 10 ms; pulse precision is no better
                // than that.
                Thread.sleep(10);
            }
            catch (InterruptedException ex)
            {
            }
        }
    }
    
    /**
     * Unloads all loaded modules and then loads both the modules inside the autodetection and the modules inside jar files.
     */
    public void reloadModules()
    {
        this.unloadModules();
        Logger.getInstance().info("ModuleMgr", "Loading modules...");
        
        int loaded = 0;
        loaded += this.loadModulesFromDirs();
        loaded += this.loadModulesFromJars();
        
        Logger.getInstance().info("ModuleMgr", String.format("Loaded %d modules.", loaded));
    }
    
    /**
     * Finds modules made available inside the working dir, only works when working dir contains/holds the classfiles.
     * 
     * @return number of modules loaded
     */
    private int loadModulesFromDirs()
    {
        int loaded = 0;
        
        // Any directory holding its module class (name/name.class) counts as a module; it is loaded
        // by the same name path as jars.
        for (File file : new File("").getAbsoluteFile().listFiles())
        {
            if (file.isDirectory() && new File(file, file.getName() + ".class").isFile())
            {
                if (this.loadModule(file.getName()))
                {
                    loaded++;
                }
            }
        }
        
        return loaded;
    }
    
    /**
     * Loads modules from the contents of the modules dir, excluding modules from the exclude list.
     * 
     * @return number of modules loaded
     */
    private int loadModulesFromJars()
    {
        int loaded = 0;
        
        if (this.jarDirectory.exists() || this.jarDirectory.mkdir())
        {
            // Only names ending in ".jar" are considered; loadModule finds out whether the jar
            // holds its module class.
            for (String fileName : this.jarDirectory.list())
            {
                if (fileName.endsWith(".jar"))
                {
                    // The name is cut at the first dot, so "x.v2.jar" becomes "x".
                    String name = fileName.split("\\.", 2)[0];
                    
                    if (this.loadModule(name))
                    {
                        loaded++;
                    }
                }
            }
        }
        else
        {
            Logger.getInstance().warning("ModuleMgr", String.format("Directory does not exist, no .jar modules loaded.", ModuleManager.JAR_DIR));
        }
        
        return loaded;
    }
    
    /**
     * Loads an instance of the Module specified by given module name.
     * This module name can either be a directory name inside the working dir or a .jar inside the modules dir without the extension.
     * 
     * @param name the name of the module to load
     * @return true if the module has been loaded
     */
    private boolean loadModule(final String name)
    {
        // A name already present is skipped and is not counted as loaded.
        if (this.modules.containsKey(name)) // already loaded.
        {
            return false;
        }
        
        final String skipList = ObraRix.getInstance().getProperties().get("modules.ignorelist", "");
        
        // A substring test: "mod_a" is skipped if the list contains "mod_ab".
        if (skipList.contains(name))
        {
            Logger.getInstance().debug("ModuleMgr", String.format("Skipping %s, module is on ignorelist.", name));
            return false;
        }
        
        try
        {
            final File file = new File(this.jarDirectory + "/" + name + ".jar");
            // The default parent loader means classes on the working directory classpath are found
            // first. That is how directory modules load even without a jar.
            final ClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() });
            // The class must be named name.name, for example mod_x.mod_x.
            @SuppressWarnings("unchecked")
            Class<? extends Module> moduleClass = (Class<? extends Module>) loader.loadClass(new StringBuilder(name).append(".").append(name).toString());
            ModuleInfo meta = moduleClass.getAnnotation(ModuleInfo.class);
            
            // The annotation must exist and its name must match the package; otherwise the module
            // is reported invalid below.
            if (meta != null && meta.name().equals(moduleClass.getPackage().getName()))
            {
                Module module = moduleClass.newInstance();
                return this.loadModule(module);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        Logger.getInstance().warning("ModuleMgr", 
                String.format("%s is an invalid module: not a subclass of Module and/or invalid/missing meta info?", name));
        
        return false;
    }
    
    private boolean loadModule(Module module)
    {
        boolean loaded = false;
        
        try
        {
            // Config is loaded before load(), so onLoad can read config values.
            module.reloadConfig();
            loaded = module.load();
        }
        catch (Exception ex)
        {
            Logger.getInstance().error("ModuleMgr", String.format("Error loading %s.", module.getMetaInfo().name()), ex);
        }
        
        if (!loaded)
        {
            Logger.getInstance().info("ModuleMgr", String.format("%s was not loaded, please consult error log for possible errors.", module.getMetaInfo().name()));
        }
        else
        {
            synchronized (this.modules)
            {
                // Stored under the annotation name, which loadModule(String) required to equal the
                // package name.
                this.modules.put(module.getMetaInfo().name(), module);
            }
            
            Logger.getInstance().debug("ModuleMgr", String.format("Loaded %s.", module.toString()));
        }
        
        return loaded;
    }
    
    /**
     * Calls unload() on all loaded modules and empties the modules list.
     */
    public void unloadModules()
    {
        int unloaded = 0;
        
        synchronized (this.modules)
        {
            // Each module is unloaded on its own; an exception is logged and the rest still
            // unload.
            for (Module module : this.modules.values())
            {
                this.unloadModule(module);
                unloaded++;
            }
            
            this.modules.clear();
        }
        
        if (unloaded > 0)
        {
            Logger.getInstance().info("ModuleMgr", String.format("Unloaded %d modules.", unloaded));
        }
    }
    
    private void unloadModule(final Module module)
    {
        try
        {
            module.unload();
        }
        catch (Exception ex)
        {
            Logger.getInstance().error("ModuleMgr", String.format("Error unloading %s.", module.getMetaInfo().name()), ex);
        }
        finally
        {
            // Logged even when unload threw.
            Logger.getInstance().debug("ModuleMgr", String.format("Unloaded %s.", module.getMetaInfo().name()));
        }
    }
    
    /**
     * Returns a map of all loaded modules and their optional status strings.
     * 
     * @return map of loaded modules
     */
    public Map<ModuleInfo, String> getLoadedModules()
    {
        // Keyed by annotation instance; getStatusString may put null values.
        Map<ModuleInfo, String> loaded = new HashMap<ModuleInfo, String>();
        
        synchronized (this.modules)
        {
            for (Module module : this.modules.values())
            {
                loaded.put(module.getMetaInfo(), module.getStatusString());
            }
        }
        
        return loaded;
    }
    
    /**
     * Returns the number of loaded modules.
     * 
     * @return number of modules
     */
    public int count()
    {
        // Read without the lock.
        return this.modules.size();
    }
}
