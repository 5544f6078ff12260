/*
 * Builds a menu whose entries are plugins that implement a given interface, found in a "plugins"
 * folder. The constructor creates the folder if it is missing, copies any bundled standard plugins
 * into it that are absent, and then scans it recursively. Each concrete matching class is
 * instantiated with its no-argument constructor and wrapped in a menu item made by the subclass.
 * Jar files get one URLClassLoader each, parented on the application loader, while loose class
 * files go through one shared static loader. The visible entries are rebuilt, sorted, each time
 * the menu is opened.
 */
package de.welvelia.themis.gui.view.dialog.plugin;

import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.SortedList;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javassist.bytecode.ClassFile;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public abstract class AbstractPluginMenue<T extends IPlugin> extends JMenu implements MenuListener {

    private static final long serialVersionUID = 8616396354466271159L;
    /**
     * Holds one item per plugin instance; the displayed order comes only from the sort in
     * menuSelected.
     */
    protected Set<AbstractPluginMenueItem<T>> exporterSet;

    /**
     * The subclass hooks GetStandardPlugins and generateNewItem run here, before the subclass
     * constructor body does, so implementations must not depend on subclass instance fields.
     */
    public AbstractPluginMenue(Class<? extends IPlugin> clazz, String name) {
      	super(name);
		addMenuListener(this);
        exporterSet = new HashSet<AbstractPluginMenueItem<T>>();
        
        // A relative path, so it resolves against the process working directory.
        final File pluginFolder = new File("plugins");
		if(!pluginFolder.isDirectory())
			pluginFolder.mkdir();
		
		// Bundled plugins are copied first so that the scan below picks them up.
		checkStandardPlugins(pluginFolder);
		
		loadJar(pluginFolder, clazz);
        
    }

    @Override
	public void menuCanceled(MenuEvent e) {
		
	}

    @Override
	public void menuDeselected(MenuEvent e) {
    	
	}

    @Override
	public void menuSelected(MenuEvent e) {
		// Entries are recreated on every opening, so each action's enabled state is read again
		// when its item is added.
		removeAll();
    	if (!exporterSet.isEmpty()) {
            for (AbstractAction exporter : new SortedList<AbstractPluginMenueItem<T>>(exporterSet)) {
                add(exporter);
            }
        } else {
            JMenuItem menuItem = new JMenuItem("Keine Verf\u00fcgbar");
            menuItem.setEnabled(false);
            add(menuItem);
        }
	}

    protected void addExporter(AbstractPluginMenueItem<T> exporter) {
        this.exporterSet.add(exporter);
    }
    
    protected abstract AbstractPluginMenueItem<T> generateNewItem();
    
    protected abstract String[] GetStandardPlugins();
    
    /**
     * Directories are walked recursively; files ending in neither .jar nor .class are ignored.
     */
    protected void loadJar(File folder, Class<?> clazz) {
    	if (folder.isDirectory()) {
    		for (File file : folder.listFiles())
    			loadJar(file, clazz);
    		
    		return;
    	}
 
    	if (folder.getName().endsWith(".jar")){
    		try {
    			URLClassLoader addurl = new URLClassLoader(new URL[]{folder.toURI().toURL()}, Themis.classLoader);
    			JarFile jar = new JarFile(folder);
    			Enumeration<JarEntry> classesToLoad = jar.entries();

    			while (classesToLoad.hasMoreElements()) {
    				JarEntry classToLoad = classesToLoad.nextElement();

    				if (!classToLoad.isDirectory()) {
    					if (classToLoad.getName().endsWith(".class")) {
    						// Turns the entry path into a binary class name, for example
    						// "a/b/C.class" becomes "a.b.C".
    						String nameModified = classToLoad.getName().replace("/", ".");                            
    						String clName = nameModified.substring(0, nameModified.length() - ".class".length()); 
    						Class<?> clas = addurl.loadClass(clName);
    						
    						if (clazz.isAssignableFrom(clas)) {
    							// Abstract classes and interfaces, which also carry the ABSTRACT
    							// modifier, are skipped because they cannot be instantiated.
    							if ((clas.getModifiers() & Modifier.ABSTRACT) == 0) {
    								T instance = (T) clas.newInstance();
    								AbstractPluginMenueItem<T> exporterMenuItem = generateNewItem();
    								exporterMenuItem.setPlugin(instance);
    								exporterSet.add(exporterMenuItem);
    							}
    						}

    					}
    				}
    			}

    		} catch (Exception ex) {
    			// A single try covers the whole jar, so the first class that fails to load or
    			// instantiate stops the scan of that jar's remaining entries.
    			ex.printStackTrace();
    		}
    		return;
    	}
    	
    	if (folder.getName().endsWith(".class")){
    		try {
    			// Loaded through the shared static loader, so all loose class files share one
    			// namespace.
    			Class<?> clas = FileClassLoader.getclassFromFile(folder);
    						
    			if (clazz.isAssignableFrom(clas)) {
    				T instance = (T) clas.newInstance();
    				AbstractPluginMenueItem<T> exporterMenuItem = generateNewItem();
    				exporterMenuItem.setPlugin(instance);
    				exporterSet.add(exporterMenuItem);
    			}
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    	}
    }
    
    /**
     * Copies each bundled name from the classpath resource "plugins/<name>" only when the target
     * file is missing, so an existing file is left alone; a failed copy deletes the partial file.
     */
    private void checkStandardPlugins(File pluginfolder) {
    	String[] plugins = GetStandardPlugins();
    	for (String pluginname : plugins ) {
    		File plugin = new File(pluginfolder, pluginname);
    		
			if (!plugin.exists()) {
				InputStream in = null;
				OutputStream out = null;
				try {

					// Inhalt der Resource auslesen
					in = ClassLoader.getSystemResourceAsStream("plugins/" + pluginname);
					out = new FileOutputStream(plugin);

					int read = 0;
					// Copies in 256-byte chunks; read returns -1 at the end, which ends the loop.
					byte[] bytes = new byte[256];

					while ((read = in.read(bytes)) > 0) {
						out.write(bytes, 0, read);
					}

					out.flush();

				}
				catch (FileNotFoundException e) {
					// wenn in jar datei dann darf es nicht vorkommen
					assert false;
					e.printStackTrace();
					if(plugin.exists())
						plugin.delete();
				}
				catch (IOException e) {
					e.printStackTrace();
					if(plugin.exists())
						plugin.delete();
				}
				finally {
					// resourcen freigeben
					if (in != null)
						try {
							in.close();
						}
						catch (IOException e1) {
							e1.printStackTrace();
						}
					if (out != null) 
						try {
							out.close();
						}
						catch (IOException e1) {
							e1.printStackTrace();
						}
				}
			}
		}
    }
    
    /**
     * Wraps a single static loader for loose class files, parented on the application class
     * loader.
     */
    protected static class FileClassLoader {
        private static final InternalClassLoader instance = new InternalClassLoader();

        private static class InternalClassLoader extends ClassLoader {

            private final HashMap<File, Class<?>> loadedClassas = new HashMap<File, Class<?>>();

            public InternalClassLoader() {
                super(Themis.classLoader);
            }

            @SuppressWarnings("resource")
            public Class<?> loadClass(File file) throws ClassNotFoundException {
            	FileReader in = null;
                try {
                    Class<?> ret = loadedClassas.get(file);
                    if (ret != null)
                        return ret;

                    FileInputStream fis = new FileInputStream(file);
                    DataInputStream dis = new DataInputStream(fis);
                    ClassFile cf = new ClassFile(dis);
                    dis.close();

                    try {
                        ret = loadClass(cf.getName());
                        if (ret != null)
                            return ret;
                    } catch (ClassNotFoundException e) {
                    }

                    fis = new FileInputStream(file);
                    dis = new DataInputStream(fis);
                    
                    byte[] buf = new byte[(int)file.length()];
                    dis.readFully(buf);
                    dis.close();
                    ret = defineClass(null, buf, 0, buf.length);
                    
                    if (ret == null)
                        throw new ClassNotFoundException(file.toString());

                    resolveClass(ret);

                    return ret;
                } catch (Exception e) {
                    // Every exception is reported as a ClassNotFoundException that names the file.
                    throw new ClassNotFoundException(file.toString());
                } finally {
                	if (in != null) {
						try {
		                	in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
                	}
                }
            }
        }

        public static Class<?> getclassFromFile(File file) throws ClassNotFoundException {
            return instance.loadClass(file);
        }
    }
}
