/*
 * Looks up nodes in an XML document loaded by MyXmlReader, by element name and optionally by an
 * attribute value. Each finder hands the search to an inherited findNode overload and turns a null
 * result into an MVCException naming what was sought, so callers get a node or an exception, never
 * null. findAlt chains two lookups: the alt child of a button, then the language node under it
 * whose code matches. It returns that node's value attribute.
 */
package com.ixtador.util;

import com.ixtador.mvc.MVCException;

import org.w3c.dom.Node;

public class ActionXmlReader extends MyXmlReader {

  private static Logger cat = new Logger(ActionXmlReader.class.getName());

  /////////////////////////////////////////////////////////////////////////////////
  // Constants ////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////

  public final static String ACTIONXML_KEY = "actionxml_key";
  public final static String MULTIXML_KEY = "multixml_key";
  //------------------------------------------------------------------------------

  /////////////////////////////////////////////////////////////////////////////////
  // Constructors /////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////

  public ActionXmlReader(String filename) throws Exception {
    super(filename, true);
    cat.info("Action XML invoked for file " + filename);
  }

  /////////////////////////////////////////////////////////////////////////////////
  // Utility Methods //////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  public Node findPerson(String role) throws MVCException {
    // Passes the element name person, the attribute role and the wanted value, without a parent
    // node.
    Node node = findNode("person", "role", role);
    if (node == null) throw new MVCException("Could not find Person with role " + role);
    return node;
  }
  //------------------------------------------------------------------------------
  public Node findButton(Node parent, String buttontype) {
    // buttontype is used directly as the child element name under parent.
    Node node = findNode(parent, buttontype);
    if (node == null) throw new MVCException("Could not find Button with Parent " + parent + " and buttontype " + buttontype);
    return node;
  }
  //------------------------------------------------------------------------------
  public Node findCategory(Node parent, String category) {
    Node node = findNode(parent, "category", "name", category);
    if (node == null) throw new MVCException("Could not find Category with Parent " + parent + " and Category " + category);
    return node;
  }
  //------------------------------------------------------------------------------

  public String findAlt(Node button, String lang) {
    Node alt = findNode(button,"alt");
    Node nodelang = findNode(alt, "language", "code", lang);
    if (nodelang == null) throw new MVCException("Could not find Alt in Button " + button + " and LanguageHolder Code " + lang);
    // Only a missing language node is reported as MVCException. A language node without a value
    // attribute makes getNamedItem return null, and getNodeValue then throws NullPointerException.
    return nodelang.getAttributes().getNamedItem("value").getNodeValue();

  }

  //------------------------------------------------------------------------------
  public Node findLanguageHolder(Node parent, String langcode) {
    // This is the same lookup as the second step of findAlt, but it returns the node itself rather
    // than its value attribute.
    Node node = findNode(parent, "language", "code", langcode);
    if (node == null) throw new MVCException("Could not find LanguageHolder with code \"" + langcode + "\" and Parent " + parent);
    return node;
  }




}
