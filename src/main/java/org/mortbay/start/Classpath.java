/*
 * Keeps an ordered, duplicate-free list of existing files and directories, stored as canonical
 * File objects, that can be rendered as a separator-joined path string or turned into a class
 * loader. Entries come in one at a time through the addComponent overloads or in bulk through
 * addClasspath, which splits a path string and hands each piece to addComponent(String).
 * getClassLoader converts the list to file URLs, percent-encoding each one with encodeFileURL.
 */
package org.mortbay.start;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/** 
 * This class checks/creates a componentized classpath.
 */
public class Classpath {

    /**
     * Canonical Files in insertion order; Vector.contains compares with File.equals, so
     * canonicalising first makes two spellings of one path count as a single entry.
     */
    private Vector components = new Vector();

    public Classpath() {}

    public Classpath(String path) {
        addClasspath(path);
    }
    
    
    /* ------------------------------------------------------------ */
    /** Add a classpath component.
     * Only existing components are added, each at most once.
     */
    public boolean addComponent(File c) {
        try {
            // Don't add empty components
            if (c == null || !c.exists())
                return false;

            // Already here?
            File newCanonical = c.getCanonicalFile();
            if (components.contains(newCanonical))
                return false;
                    
            // add it.
            components.add(newCanonical);
            return true;
        } catch (IOException e) {
            // A canonicalisation failure is reported as not added rather than thrown.
            return false;
        } 
    }
  
  
    /* ------------------------------------------------------------ */
    /** Add a classpath component.
     * Only existing components are added, each at most once.
     */
    public boolean addComponent(String c) {
        try {
            // Don't add empty components
            if (c == null || c.length() <= 0)
                return false;
            File file = new File(c);
            if (!file.exists())
                return false;

            // Already here?
            File newCanonical = file.getCanonicalFile();
            if (components.contains(newCanonical))
                return false;
                    
            // add it.
            components.add(newCanonical);
            return true;
        } catch (IOException e) {
            return false;
        } 
    }
    
            
    /* ------------------------------------------------------------ */
    public boolean addClasspath(String classPath) {
        boolean added=false;
        
        if (classPath!=null) {
            // StringTokenizer drops empty tokens, so a::b yields only a and b; added becomes true
            // if at least one piece was new.
            StringTokenizer tok = new StringTokenizer(classPath, File.pathSeparator);
            while (tok.hasMoreTokens()) 
                added |= addComponent(tok.nextToken());
        }
        return added;
    }

    
    
    /* ------------------------------------------------------------ */
    /** Get the classpath.
     * @return path Classpath format String
     */
    @Override
    public final String toString() {
        StringBuffer cp = new StringBuffer(1024);
        // Joins with the platform separator and no trailing one, so /x and /y give /x:/y on Unix;
        // an empty list gives the empty string.
        int s = components.size();
        if (s > 0)
            cp.append(((File) components.elementAt(0)).getPath());
        for (int i = 1; i < s; i++) {
            cp.append(File.pathSeparatorChar);
            cp.append(((File) components.elementAt(i)).getPath());
        }
        return cp.toString();
    }
    
    /* ------------------------------------------------------------ */
    /** Get a ClassLoader over the components of this classpath.
     * 
     * @return a new Classloader
     */
    public ClassLoader getClassLoader() {

        URL[] urls = new URL[components.size()];
        for (int i = 0; i < urls.length; i++) {
            try {
                String fileurl = ((File) components.elementAt(i)).toURL().toString();
                String encodedurl = encodeFileURL(fileurl);
                // A URL that fails to parse leaves that array slot null.
                urls[i] = new URL(encodedurl);
            } catch (MalformedURLException e) {
            }
        }
        // The parent loader falls back from the thread context loader to this class's loader and
        // then to the system loader.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if(loader == null) loader = Classpath.class.getClassLoader();
        if(loader == null) loader = ClassLoader.getSystemClassLoader();
        
        return new StartClassLoader(this, urls, loader);
    }
    
    
    

    public static String encodeFileURL(String fileurl) {
    	byte[] bytes = null;
    	try {
    		bytes = fileurl.getBytes("utf-8");
    	} catch (UnsupportedEncodingException ue) {
    		bytes = fileurl.getBytes();
    	}
    	
    	// Assumes the input begins with a five-character scheme such as file:, which is replaced
    	// by the literal prefix; bytes from index 5 onward are copied or escaped.
    	StringBuffer sb = new StringBuffer(bytes.length<<1);
    	sb.append("file:");
    	synchronized(sb) {
    		for (int i = 5; i < bytes.length; i++) {
    			byte b = bytes[i];
    			switch(b) {
    			case ' ':
    				sb.append("%20");
    				break;
    			case '%':
    				sb.append("%25");
    				break;
    			case  '.':
    			case  '/':
    			case  '_':
    			case  '-':
    				sb.append((char)b);
    				break;
    			default:
    				// ASCII letters, digits and . / _ - pass through, while every other byte,
    				// including each byte of a multi-byte UTF-8 character, becomes %xx in
    				// lowercase hex, so file:/a b/é gives file:/a%20b/%c3%a9.
    				if(Character.isJavaIdentifierPart((char)b) &&
    						((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || 
    								(b >= '0' && b <= '9'))) {
    					sb.append((char)b);
    				}else {
    					sb.append('%');
    					// Masking with 0xf0 and 0x0f works on the byte's bits, so a negative byte
    					// such as 0xC3 still gives the two digits c and 3.
    					sb.append(Integer.toHexString((b & 0xf0)>>4));
    					sb.append(Integer.toHexString(b & 0x0f));
    				}
    			}
    		}

    		return sb.toString();
    	}
    }

}
