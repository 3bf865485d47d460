package com.ixtador.mvc;

import com.ixtador.util.MyXmlReader;

/**
 * Reads and validates the web application's mapping file, whose mapping elements tie a request
 * path to the class that handles it. Its nodes are looked up with MyXmlReader's finders.
 * <pre>
 * &lt;mapping path="/init" class="com.ixtador.core.AnacreonInitServlet"/&gt;
 * </pre>
 */
public class MappingsReader extends MyXmlReader {

	public MappingsReader(String filename, String context) throws Exception {
		super(filename, true);
	}
}
