/*
 * A URLClassLoader over the given URLs and parent whose only addition is a fixed text label built
 * from those URLs.
 */
package org.mortbay.start;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

final class StartClassLoader extends URLClassLoader

{
    private String label;

    /**
     * The label is built once here, so toString always lists this loader's URLs, e.g.
     * "StartLoader[file:/x.jar]".
     */
    StartClassLoader(Classpath classpath, URL[] elements, ClassLoader parent)
    {
        super(elements,parent);  
		StringBuilder sb = new StringBuilder("StartLoader");
		// The list formatting supplies the brackets and commas, so two URLs give
		// StartLoader[file:/a.jar, file:/b.jar].
		sb.append(Arrays.asList(elements));
		label = sb.toString(); 
    }
    
        
    @Override
    public final String toString()
    {
        return label;
    }
}
