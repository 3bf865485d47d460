/*
 * A thread reads one process stream line by line until end of stream, echoes each line prefixed
 * with its type, and accumulates the text. Read getOutput only after the thread has ended.
 */
package com.ixtador.util.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamGobbler extends Thread {
	InputStream is;
	String type;
	public ExecuteCommand errGobbler;
	public ExecuteCommand opGobbler;

	String line="";

	public StreamGobbler(InputStream is, String type) {
		this.is = is;
		this.type = type;
	}

	public void run() {
		try {
			InputStreamReader isr=null;
			BufferedReader br=null;

			isr=new InputStreamReader(is);
			br=new BufferedReader(isr);
			String templine;
			System.out.println("Herer"+line);
			while ((templine = br.readLine()) != null) {
				// The lines "a" then "b" give "a\nb", with no trailing newline.
				line+=(line.length()==0 ? "" : "\n")+templine;
				System.out.println(type + ">" + templine);
			}
		} catch (IOException ioe) {
			System.out.println("Go some serious error here !!!");
			System.out.println(ioe.getMessage( ));
			ioe.printStackTrace( );
		}
	}

	public String getOutput(){
		return line;
	}
}
