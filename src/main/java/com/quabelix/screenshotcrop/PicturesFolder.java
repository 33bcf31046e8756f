/*
 * Finds the user's pictures folder. On Windows it reads the My Pictures shell folder through the
 * reg command; elsewhere it uses Pictures under the home folder when that exists, or else the home
 * folder itself. Registry answers are cached per query string for the life of the JVM, and
 * OutputCollector drains the command's output on its own thread.
 */
package com.quabelix.screenshotcrop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Properties;

public final class PicturesFolder {
	
	private static Properties registryCache = new Properties();
	
    public static File getPicturesFolder() {
        String os = System.getProperty("os.name");
        if (os.toLowerCase().startsWith("windows")) {
        	String userFolder = queryRegistry("\"HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\" /v \"My Pictures\"");
            return new File(userFolder);
        }
        File userFolder = new File(System.getProperty("user.home"));
        File picturesFolder = new File(userFolder, "Pictures");
        if(picturesFolder.exists()) {
            return picturesFolder;
        }
        return userFolder;
    }

    private static String queryRegistry(String query) {
    	// Only successful lookups reach the cache, so failures fall back to user.home and run the
    	// command again on the next call.
    	if (registryCache.containsKey(query)) {
    		return registryCache.getProperty(query);
    	}
    	try {
            Process p = Runtime.getRuntime().exec("reg query " + query);
            OutputCollector output = new OutputCollector(p.getInputStream());
            // Reading starts before waitFor so the process cannot stall on a full output pipe, and
            // join makes sure all output is collected.
            output.start();
            p.waitFor();
            output.join();
            p.getInputStream().close();
            p.getOutputStream().close();
            p.getErrorStream().close();
            String result = output.getOutput();
            int index = result.indexOf("REG_SZ");
            if (index != -1) {
                // The value follows the REG_SZ type name, which is 6 characters long, and is then
                // trimmed of the spacing and line break around it.
                result = result.substring(index + 6);
            } else {
            	return System.getProperty("user.home");
            }
            result = result.trim();
            registryCache.setProperty(query, result);
            return result;
        } catch (Exception ex) {
            return System.getProperty("user.home");
        }
    }
    
    static final class OutputCollector extends Thread {
        private InputStream input;
        private StringWriter output;

        OutputCollector(final InputStream input) {
            this.input = input;
            output = new StringWriter();
        }

        @Override
        public final void run() {
            try {
                int b;
                // A read error ends the loop quietly and keeps whatever was read so far.
                while ((b = input.read()) != -1) {
                    output.write(b);
                }
            } catch (IOException ex) {
            }
        }

        final String getOutput() {
            return output.toString();
        }
    }
}
