package com.ixtador.util;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses an XML document and offers helpers to look up its nodes.
 */
public class MyXmlReader implements ErrorHandler {

    /**
     * Parses an XML document into a DOM and acts as its own ErrorHandler. Errors, fatal errors and
     * warnings all throw, so any diagnostic aborts the parse.
     */
    static Logger log = new Logger(MyXmlReader.class.getName());

    File filename;
    Document doc = null;

    /**
     * Constructor - parses the given XML file.
     *
     * @param  filename              the name of the XML file to use.
     * @param  validate              true if the file should be validated.
     * @exception  Exception
     */
    public MyXmlReader(String filename, boolean validate) throws Exception {
        Profiler.addProfile(this);
        System.out.println("Parsing file in MyXMLReader " + filename);
        log.debug("Parsing file in MyXMLReader " + filename);
        this.filename = new File(filename);
        // These are JVM-wide properties, so every later factory lookup in the process also gets
        // Xerces. They must be set before newInstance below to affect this parse.
        System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
        System.setProperty("javax.xml.parsers.SAXParserFactory","org.apache.xerces.jaxp.SAXParserFactoryImpl");

        DocumentBuilderFactory docbuildfact = DocumentBuilderFactory.newInstance();
        docbuildfact.setNamespaceAware(true);
        docbuildfact.setValidating(validate);
        docbuildfact.setIgnoringElementContentWhitespace(true);
        // These feature URIs are Xerces-specific. A factory that does not recognise them throws
        // IllegalArgumentException from setAttribute.
        docbuildfact.setAttribute("http://xml.org/sax/features/validation", new Boolean(validate));
        docbuildfact.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(validate));
        docbuildfact.setAttribute("http://apache.org/xml/features/validation/schema-full-checking", new Boolean(validate));
        // do not resolve external entities
        docbuildfact.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docbuildfact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        // Factory settings apply only to builders created after them, so all configuration must
        // come before this line.
        DocumentBuilder docbuilder = docbuildfact.newDocumentBuilder();
        // Must be set before parse, or the default handler would be used instead of the methods
        // below.
        docbuilder.setErrorHandler(this);
        doc = docbuilder.parse(this.filename);
        // Merges adjacent text nodes, so getNodeValue, which reads only the first child, sees the
        // whole text of an element.
        doc.normalize();

    }

    /**
     * Constructor - creates a MyXmlReader from an InputStream.
     *
     * @param inputStream           the InputStream to use.
     * @param  validate              true if the file should be validated.
     * @exception  Exception
     */
    public MyXmlReader(InputStream inputStream, boolean validate) throws Exception {
        // filename is left null with this constructor. Only the file constructor sets it.
        Profiler.addProfile(this);
        System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
        System.setProperty("javax.xml.parsers.SAXParserFactory","org.apache.xerces.jaxp.SAXParserFactoryImpl");

        DocumentBuilderFactory docbuildfact = DocumentBuilderFactory.newInstance();
        docbuildfact.setNamespaceAware(true);
        docbuildfact.setValidating(validate);
        docbuildfact.setIgnoringElementContentWhitespace(true);
        docbuildfact.setAttribute("http://xml.org/sax/features/validation", new Boolean(validate));
        docbuildfact.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(validate));
        docbuildfact.setAttribute("http://apache.org/xml/features/validation/schema-full-checking", new Boolean(validate));
        // do not resolve external entities
        docbuildfact.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docbuildfact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        DocumentBuilder docbuilder = docbuildfact.newDocumentBuilder();
        docbuilder.setErrorHandler(this);
        doc = docbuilder.parse(inputStream);
        doc.normalize();

    }
    
    /**
     * Handle error
     */
    public void error(SAXParseException exception) throws SAXException {
    	log.log("error", "Exception in parsing myxml ", exception);
    	exception.printStackTrace();
        // The original exception is logged and printed but not chained. Only its location
        // survives, in the message text.
        throw new SAXParseException("Error parsing file " + exception.getSystemId() + " at Location " + exception.getLineNumber() + ":" + exception.getColumnNumber(), null);
    }

    /**
     * Handle fatal error
     */
    public void fatalError(SAXParseException exception) throws SAXException {
        throw new SAXParseException("FATAL Error parsing file " + exception.getSystemId() + " at Location " + exception.getLineNumber() + ":" + exception.getColumnNumber(), null);
    }

    /**
     * Handle warning
     */
    public void warning(SAXParseException exception) throws SAXException {
        // Warnings abort the parse just like errors.
        throw new SAXParseException("WARNING parsing file " + exception.getSystemId() + " at Location " + exception.getLineNumber() + ":" + exception.getColumnNumber(), null);
    }

    /**
     * Get node list based on name;
     *
     * @param  name                  the name of the node to get.
     * @return                       the NodeList.
     */
    public NodeList getNodeList(String name) {
        return getNodeList(doc, name);
    }

    /**
     * Get node list based on name
     *
     * @param  name                  the name of the node to get.
     * @param document               the document to use.
     * @return                       the NodeList.
     */
    public static NodeList getNodeList(Document document, String name) {
        return document.getElementsByTagName(name);
    }

    /**
     * Find child node by attribute value.
     *
     * @param  nodeToFindIn          the node containing the child node to find.
     * @param  tag                   the tag (not used in the search).
     * @param  attributename         the attribute name to search on.
     * @param  value                 the attribute value to search on.
     * @return                       the Node.
     */
    public static Node findNode(Node nodeToFindIn, String tag, String attributename, String value) {
        // Only direct children are searched, in document order, and the first match wins. Text and
        // comment nodes have no attributes and are passed over.
        NodeList nl = nodeToFindIn.getChildNodes();
        if (nl != null) {
            for (int i = 0; i < nl.getLength(); i++) {
                Node node = nl.item(i);
                NamedNodeMap attributes = node.getAttributes();
                if (attributes != null) {
                    Node attribute = attributes.getNamedItem(attributename);
                    if (attribute != null && attribute.getNodeValue().equals(value)) {
                        return node;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Find node.
     *
     * @param  nodeToFindIn          the node containing the child node to find.
     * @param  tag                   the tag to search on.
     * @return                       the Node.
     */
    public static Node findNode(Node nodeToFindIn, String tag) {
        NodeList nl = nodeToFindIn.getChildNodes();
        if (nl != null && nl.getLength() != 0) {
            for (int i = 0; i < nl.getLength(); i++) {
                Node node = nl.item(i);
                // getNodeName includes any namespace prefix, so "x:menu" does not match "menu".
                if (node.getNodeName().equals(tag)) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Find all nodes that match tag
     *
     * @param  nodeToFindIn          the node containing the child nodes to find.
     * @param  tag                   the tag to search on.
     * @return                       the array of Node's
     */
    public static Node[] findAllNodes(Node nodeToFindIn, String tag) {
        // Returns null when the node has no children, but an empty array when children exist and
        // none match.
        Vector matchingnodes = new Vector();
        NodeList nl = nodeToFindIn.getChildNodes();
        if (nl != null && nl.getLength() != 0) {
            for (int i = 0; i < nl.getLength(); i++) {
                Node node = nl.item(i);
                if (node.getNodeName().equals(tag)) {
                    matchingnodes.addElement(node);
                }
            }
            return (Node[]) matchingnodes.toArray(new Node[0]);
        }
        return null;
    }

    /**
     * Find node based on attribute/value pair from tag.
     *
     * @param  tag                   the tag to search on.
     * @param  attribute             the attribute to search on.
     * @param  value                 the value of the attribute to search on.
     * @return                       the Node.
     */
    public Node findNode(String tag, String attribute, String value) {
        // Searches the whole document by tag name and returns the first match. Assumes every
        // element with this tag carries the attribute.
        NodeList nl = getNodeList(tag);
        if (nl != null) {
            for (int i = 0; i < nl.getLength(); i++) {
                Node node = nl.item(i);
                NamedNodeMap attributes = node.getAttributes();
                if (attributes.getNamedItem(attribute).getNodeValue().equals(value)) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Get file name as a file URL.
     *
     * @return                       the file name.
     */
    public String getFilename() {
        try {
            // Yields a file: URL for the parsed path, or null if the conversion fails.
            return filename.toURL().toString();
        } catch (MalformedURLException e) {
        }
        return null;
    }

    /**
     * Get the Node value.
     *
     * @param node                  the Node to use.
     * @return                      the node value.
     */
    public static String getNodeValue(Node node) {
        // Returns the value of the first child only. For <a>text</a> this is "text". If that child
        // is an element the result is null, and a null or childless node also gives null.
        if (node != null) {
            NodeList nl = node.getChildNodes();
            if (nl != null && nl.getLength() > 0) {
                return nl.item(0).getNodeValue();
            }
        }
        return null;
    }
}
