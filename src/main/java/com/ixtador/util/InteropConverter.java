package com.ixtador.util;

import com.ixtador.error.ConversionException;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Class <code>InteropConverter</code> is used for converting DataStructures of
 * Hashtable and Vector into corresponding XML Formats and back.
 * 
 * <B>Example </B>
 * 
 * Hashtable hmapName; //***conversion from hash map to xml
 * 
 * String xmlEquivalent = InteropConverter.getXMLFromHashtable(hmapName);
 * 
 * //****conversion from XML to hashmap
 * 
 * Hashtable hmapName =
 * InteropConverter.getHashtableFromXML(xmlEquivalent);
 * 
 * 
 * <br>
 * <br>
 * <b>the namespaces used for interoperation are <br>
 * 1) http://localhost/Schemas/HashtableSchema.xsd <br>
 * for Hashtable Interop <br>
 * 2) http://localhost/Schemas/VectorSchema.xsd <br>
 * for Vector interop <br>
 * </b>
 */

public class InteropConverter {
	/**
	 * Only static methods are meant to be called; the class instantiates itself solely to pass its
	 * Class to ConversionException.
	 */
	private InteropConverter() {
	}

	/** This specifies the hashtable fully qualified name */
	public static final String HASHTABLE_FULLY_QUALIFIED_NAME = "Hashtable";
	/** This specifies the Vector fully qualified name */
	public static final String VECTOR_FULLY_QUALIFIED_NAME = "Vector";
	/** This specifies the hashtable fully qualified namespace */
	public static final String HASHTABLE_FULLY_QUALIFIED_NAMESPACE = "http://localhost/Schemas/HashtableSchema.xsd";
	/** This specifies the Vector fully qualified namespace */
	public static final String VECTOR_FULLY_QUALIFIED_NAMESPACE = "http://localhost/Schemas/VectorSchema.xsd";
	private static Logger log = new Logger(InteropConverter.class.getName());

	// **--**--**--**--**--**--**--**--**--**--**--**--**--**--**--**--**--**--** //
	// --------------HashTable Conversions------------//

	/** get the NameSpace attribute aware XML form a given hashTable */
	private static Document getXMLFromHashtable(Node parentNode, Hashtable h)
			throws ConversionException {
		log.info("Inside getXMLFromHashtable ");
		// With no parent a new document is made whose root is the Hashtable element. When nested,
		// the new Hashtable element is built in the parent's document and attached to parentNode
		// at the end.
		Document d = ((parentNode == null) ? (init(HASHTABLE_FULLY_QUALIFIED_NAME,
				HASHTABLE_FULLY_QUALIFIED_NAMESPACE )) : parentNode.getOwnerDocument());

		Element outer = ((parentNode == null) ? d.getDocumentElement() : d
				.createElementNS(HASHTABLE_FULLY_QUALIFIED_NAMESPACE, HASHTABLE_FULLY_QUALIFIED_NAME));

		// This is a plain attribute, not a namespace declaration, so every Hashtable element is
		// serialized with its own xmlns. The readers compare plain node names, so the tag must
		// stay unprefixed.
		outer.setAttribute("xmlns", HASHTABLE_FULLY_QUALIFIED_NAMESPACE);

		Enumeration en = h.keys();
		while (en.hasMoreElements()) {
			// Keys must be Strings, and each becomes one row's name attribute, e.g. {"a":"x"}
			// gives <row name="a">x</row>.
			String key = (String) en.nextElement();
			Element item = d.createElement("row");
			outer.appendChild(item);
			item.setAttribute("name", key);
			Object val = h.get(key);
			// if we have Hashtable inside hash then do recursion here
			log.debug(" If we have hashtable inside hash then do recursion here ");
			// Hashtable values are never null. Values other than Hashtable, Vector and String are
			// written as toString() text and read back as Strings, e.g. Integer 5 returns as "5".
			if (val instanceof Hashtable) {
				getXMLFromHashtable(item, (Hashtable) val);
				// if we have Vector inside hash then do recursion here
			} else if (val instanceof Vector) {
				getXMLFromVector(item, (Vector) val);
			} else if (val instanceof String) {
				// if the value is a string , then convert it apporpriately
				item.appendChild(d.createTextNode((String) val));
			} else // last case is that it is an Object , call the toString
					// method
                item.appendChild(d.createTextNode(val.toString()));
			outer.appendChild(item);
		}
		// when nested, attach the element to its parent node
		if (parentNode != null)
			parentNode.appendChild(outer);
		// Nested calls share the caller's document, so only the top-level caller uses this return
		// value.
		return d;
	}

	/** call to generate the text form of the document */
	public static String getXMLFromHashtable(Hashtable h)
			throws ConversionException {
		// A null table is written as an empty Hashtable root instead of failing.
		if (h == null)
			h = new Hashtable();
		log.debug(" Hashtable " + h);
		log.debug(" Propety javax.xml.parsers.DocumentBuilderFactory= "
						+ System
								.getProperty("javax.xml.parsers.DocumentBuilderFactory"));
		log.debug(" Propety javax.xml.parsers.SAXParserFactory= "
						+ System
								.getProperty("javax.xml.parsers.SAXParserFactory"));
		log.debug(" Propety  javax.xml.transform.TransformerFactory= "
						+ System
								.getProperty("javax.xml.transform.TransformerFactory"));
		Document d = getXMLFromHashtable(null, h); // generate the document
		// normalize() merges adjacent text nodes and drops empty ones. A row whose value was ""
		// therefore has no child and is skipped on reading, so {"a":""} reads back as {}.
		d.normalize();

		try {
			// create the transformer Factory and stream the xml
			TransformerFactory xformFactory = TransformerFactory.newInstance();
			// A transformer with no stylesheet copies the DOM to text unchanged. It adds no
			// indentation, so no whitespace nodes appear between rows, which the readers rely on.
			Transformer idTransform = xformFactory.newTransformer();
			Source input = new DOMSource(d);
			ByteArrayOutputStream sw = new ByteArrayOutputStream();
			Result output = new StreamResult(sw);
			idTransform.transform(input, output);

			// The transformer writes UTF-8, the encoding its XML declaration names.
			return sw.toString("UTF-8");
		} catch (Exception e) {
			// Every failure, including a missing transformer implementation, surfaces as
			// ConversionException at level "warn".
			log.log("warn", "Error transforming document : "
					+ e);
			throw new ConversionException(new InteropConverter().getClass(), e,
					"warn");
		}
	}

	// **--**--**--**--**--**--**--**--**--**--**--**--**--**--**--**--**--**--** //
	// --------------Vector Conversions------------//

	/** get the namespace , aware vector in xml format */
	private static Document getXMLFromVector(Node parentNode, Vector v)
			throws ConversionException {
		// Same layout rules as for Hashtable: a fresh document at top level, or an element in the
		// parent's document when nested.
		Document d = ((parentNode == null) ? (init(VECTOR_FULLY_QUALIFIED_NAME, VECTOR_FULLY_QUALIFIED_NAMESPACE)) : parentNode
				.getOwnerDocument());

		Element outer = ((parentNode == null) ? d.getDocumentElement() : d
				.createElementNS(VECTOR_FULLY_QUALIFIED_NAMESPACE, VECTOR_FULLY_QUALIFIED_NAME));

		outer.setAttribute("xmlns", VECTOR_FULLY_QUALIFIED_NAMESPACE);

		// Elements keep their order, one item element each; nested Vector or Hashtable values go
		// inside their item.
		Iterator it = v.iterator();
		while (it.hasNext()) {
			// call the recursion again, then traverse over the vector
			Element item = d.createElement("item");
			Object val = it.next();

			if (val instanceof Vector)
				getXMLFromVector(item, (Vector) val);
			else if (val instanceof Hashtable)
				getXMLFromHashtable(item, (Hashtable) val);
			else if (val instanceof String)
				item.appendChild(d.createTextNode((String) val));
			else
                item.appendChild(d.createTextNode(val.toString()));
			outer.appendChild(item);
		}
		// when nested, attach the element to its parent node
		if (parentNode != null)
			parentNode.appendChild(outer);
		return d;
	}

	/** get the text form of the generated document */
	public static String getXMLFromVector(Vector v) throws ConversionException {
		// A null vector is written as an empty Vector root.
		if (v == null)
			v = new Vector();
		Document d = getXMLFromVector(null, v);
		d.normalize();

		try {
			TransformerFactory xformFactory = TransformerFactory.newInstance();
			Transformer idTransform = xformFactory.newTransformer();
			Source input = new DOMSource(d);
			// A character writer is used here, so no byte-to-text decoding step applies.
			StringWriter sw = new StringWriter();
			Result output = new StreamResult(sw);
			idTransform.transform(input, output);
			return sw.toString();
		} catch (Exception e) {
			log.log("warn", "Can't transform vector as : " + e);
			throw new ConversionException(new InteropConverter().getClass(), e,
					"warn");
		}
	}

	// **--**--**--**--**--**--**--**--**--**--**--**--**--**--**--**--**--**--** //
	// ___________ COMMON ROUTINE ________________________________________ //

	/**
	 * return an empty document with the correct top element for a Hashtable or
	 * Vector, using the given name and namespace
	 */
	private static Document init(String rootName, String namespaceUri)
			throws ConversionException {
		try {
			// create the document with namespace aware
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringComments(true);
			dbf.setNamespaceAware(true);
			dbf.setValidating(true);
			DocumentBuilder db = dbf.newDocumentBuilder();

			// set the error handler , so as to report the warnings during
			// validation
			db.setErrorHandler(new ErrorHandler() {
				public void fatalError(SAXParseException e)
						throws SAXParseException {
					log.log("warn",
							"Exception writing Hashtable " + e);
					throw new SAXParseException(
							"FATAL Error parsing file " + e.getSystemId()
									+ " at Location " + e.getLineNumber()
									+ ":" + e.getColumnNumber(), null);
				}

				public void error(SAXParseException e) throws SAXParseException {
					log.log("warn",
							"Exception writing Hashtable" + e);
					throw new SAXParseException(
							"Error parsing file " + e.getSystemId()
									+ " at Location " + e.getLineNumber()
									+ ":" + e.getColumnNumber(), null);
				}

				public void warning(SAXParseException e)
						throws SAXParseException {
					log.log("warn", "Excpetion caught, but not too severe" + e);
					throw new SAXParseException(
							"WARNING parsing file " + e.getSystemId()
									+ " at Location " + e.getLineNumber()
									+ ":" + e.getColumnNumber(), null);
				}
			
			});

			// createDocument takes the namespace first. For example, ("Hashtable", the Hashtable
			// schema URI) gives an empty <Hashtable> root in that namespace.
			return db.getDOMImplementation().createDocument(namespaceUri, rootName, null);

		} catch (Exception e) {
			log.log("warn", "Bad looking exception : " + e);
			throw new ConversionException(new InteropConverter().getClass(), e,
					"warn");
		}
	}

	/** Convert a String in Hashtable format to a Hashtable object */
	public static Hashtable getHashtableFromXML(String xmlString)
			throws ConversionException {
		// A null or malformed string fails inside the try below and is wrapped in
		// ConversionException.
		Document d = null; // used to hold the root document
		try {
			// create the parser string and convert it to Dom docuemnt
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// no DOCTYPE, so no external entities are resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// This factory is not namespace aware, so the root check and the readers see literal
			// tag names; a prefixed root such as <h:Hashtable> is rejected.
			DocumentBuilder db = dbf.newDocumentBuilder();
			StringReader sr = new StringReader(xmlString);
			d = db.parse(new InputSource(sr));
		} catch (Exception e) {
			log.log("warn",
					"Error trying to prepare document : " + e);
			throw new ConversionException(new InteropConverter().getClass(), e,
					"warn");
		}

		// check the fully qualified name of the document
		if (!HASHTABLE_FULLY_QUALIFIED_NAME.equals(d.getDocumentElement().getNodeName()))
			throw new ConversionException(new InteropConverter().getClass(),
					"Given String doesn't represent Hashtable",
					"warn");

		//assuming that it is the hashtable we are expecting , start to parse them
		return getHashtableFromDoc(d);
	}

	/** Create hashtable from the Document caluclated */
	private static Hashtable getHashtableFromDoc(Node d)
			throws ConversionException {

		// Takes either the parsed Document or, when nested, a Hashtable element.
		Hashtable retHash = new Hashtable();
		//caution more in context of recursion : grab the first child of document if it
		//is a instance of parsed Document
		if(d instanceof Document)
				d = d.getChildNodes().item(0);
		try {
			// traverse over the row nodes, the name attribute of each is the key
			NodeList nodes = d.getChildNodes();

			// Every child must be a row element with a name attribute. Whitespace or comments
			// between rows have no attributes, and the resulting exception is wrapped as
			// ConversionException. A repeated name keeps the last row.
			for (int i = 0; i < nodes.getLength(); i++) {
				Node n = nodes.item(i);
				String key = null;
				Object value = null;
				// get the key from the hashtable key
				key = n.getAttributes().getNamedItem("name").getNodeValue();
				// we assume that the first child is the value
				Node valNode = n.getChildNodes().item(0);
				// A row with no child, such as one written for an empty string, is left out of the
				// result.
				if (valNode != null) { // if the value node is a text node are we dealt with easily
					if (valNode instanceof Text) {
						value = valNode.getNodeValue();
					} else { // else it is a nested Hashtable or Vector
								
						String name = valNode.getNodeName();
						
						// if we got a hashtable then do recursion
						// else if we have vector then recursion there 
						if (name.equals(HASHTABLE_FULLY_QUALIFIED_NAME)) {
							value = getHashtableFromDoc(valNode);
						} else if (name.equals(VECTOR_FULLY_QUALIFIED_NAME)) {
							value = getVectorFromDoc(valNode);
						} else
							throw new ConversionException(new InteropConverter().getClass(),
									"I don't know how to demarshall " + name, "warn" );
					}
					// if the value is not null then add to the hashtable
					if (value != null)
						retHash.put(key, value);
				}
			}
			return retHash;
		} catch (ConversionException ce) {
			// Rethrown unchanged so the generic catch below does not wrap it a second time.
			throw ce;
		} catch (Exception e) {
			log.log("warn",
					"Error trying to unmarshal Hashtable : " + e);
			throw new ConversionException(new InteropConverter().getClass(), e,
					"warn");
		}
	}

	/** Create Vector Object from the string Format of Vector */
	public static Vector getVectorFromXML(String xmlString)
			throws ConversionException {
		log.debug("xmlString - " + xmlString);
		Document d = null; // used to hold the root document
		try {// create the document from the string representation
			// convert to Document
			StringReader sr = new StringReader(xmlString);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// no DOCTYPE, so no external entities are resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			d = db.parse(new InputSource(sr));
		} catch (Exception e) {
			log.log("warn",
					"Error building document from Vector string : " + e);
			throw new ConversionException(new InteropConverter().getClass(), e,
					"warn");
		}
		// obtain the root element name check against it
		Node node = d.getDocumentElement();
		// The root must be named exactly "Vector".
		if (!VECTOR_FULLY_QUALIFIED_NAME.equals(node.getNodeName()))
			throw new ConversionException(new InteropConverter().getClass(),
					"Parameter passed does not seem to be a Vector",
					"warn");


		//the vector passes the test , so start building from it
		return getVectorFromDoc(node);
	}

	/** Create Vector object from a document */
	private static Vector getVectorFromDoc(Node doc) throws ConversionException {
		// Receives the Vector element itself, never a Document.
		Vector retVect = new Vector();

		try {
			// each child is an item whose first child holds the value

			NodeList kids = doc.getChildNodes();
			Object value = null;
			//pull out the the values from the child nodes
			for (int i = 0; i < kids.getLength(); i++) {
				Node nod = kids.item(i);
				Node data = nod.getChildNodes().item(0);
				// an empty item is the empty string the writer wrote as <item/>
				if (data == null) {
					value = "";
				} else if (data instanceof Text) {
					value = data.getNodeValue();
				} else {
					// else just do the same thing as we did in case of 
					// the hashtable recursion
					String name = data.getNodeName();
					// if we got a hashtable then do recursion
					// else if we have vector then recursion there
					if (name.equals(HASHTABLE_FULLY_QUALIFIED_NAME)) {
						value = getHashtableFromDoc(data);
					} else if (name.equals(VECTOR_FULLY_QUALIFIED_NAME)) {
						value = getVectorFromDoc(data);
					} else
						throw new ConversionException(new InteropConverter().getClass(),
								"I don't know how to demarshall " + name, 
								"warn");
				}
				if (value != null)
					retVect.add(value);
			}
			return retVect;
		} catch (ConversionException ce) {
			// Rethrown unchanged so it is not wrapped again below.
			throw ce;
		} catch (Exception e) {
			log
					.log("warn", "Error demarshalling Vector : "
							+ e);
			throw new ConversionException(new InteropConverter().getClass(), e,
					"warn");
		}
	}

}
