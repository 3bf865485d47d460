package com.ixtador.util;

import com.ixtador.beans.Row;
import com.ixtador.beans.Section;
import com.ixtador.error.LanguageException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ViewXmlsReader class reads the view XML files and parses the contents
 */

public class ViewXmlsReader extends MyXmlReader{

    String extension;

    public ViewXmlsReader( String filename ) throws Exception{
        super( filename, true );
    }

  /** This method is used to extract the data from the XML DOM tree
   *  and fill a list of Section beans.
   *  The parameters to this method are the language in which we require the page and a hashtable containing
   *  the data to display.
   *  @param strlang the language in which we require the display
   *  @param hash the Hashtable containing the data to display
   *  It is a set of key-value pairs
   *  @exception
   *  LanguageException - Thrown by the Language class when it is unable to find the message code in language properties file
   *  @return list of Section beans, one per section element of the view
   */

    public List fillDetails( String strlang, Hashtable hash )
        throws com.ixtador.error.LanguageException
	{
        List details = new ArrayList();

        Node view= getNodeList("view").item(0);
        extension = Util.parseData(getAttribute(view, "extension"));
        NodeList nl = view.getChildNodes();
        for( int i=0 ; i< nl.getLength() ; i++){
			Node sectiontag = nl.item(i);
			if(sectiontag.getNodeType() == Node.ELEMENT_NODE){
				String name = Util.parseData(getAttribute(sectiontag, "name"));
				String label = Language.getMessage( strlang, name );
				String hashkey = Util.parseData(getAttribute(sectiontag, "hashkey"));
				Hashtable h= null;
				if(hashkey==null)
					h = hash;
				else
					h= (Hashtable) hash.get( hashkey );
				Section section = new Section( name, label, hashkey );
				NodeList rows = sectiontag.getChildNodes();

				if( rows != null && h != null ){

					int childcount=0;
					for( int j=0 ; j< rows.getLength() ; j++){
						Node rowtag = rows.item(j);
						if(rowtag.getNodeType() == Node.ELEMENT_NODE){
							childcount++;
							String colname = Util.parseData(getAttribute(rowtag, "name"));

							boolean hidden = new Boolean( getAttribute(rowtag, "hidden")).booleanValue();
							String msgcode = null;
							String collabel = null;
							if(!hidden){
								msgcode = Util.parseData(getAttribute(rowtag, "msgcode"));
								collabel = Language.getMessage( strlang, msgcode==null?colname:msgcode );
							}

							boolean showIfNullOrZero = new Boolean( getAttribute(rowtag, "showIfNullOrZero")).booleanValue();
							Row row = new Row( colname, collabel, h.get( colname )==null?null:h.get(colname), showIfNullOrZero, hidden);
							section.addRow(row);
						}
					}

					if(childcount==0){ // this code is used for attributes section where no name is predefined but it is variable
						Enumeration enumOld = h.keys();
						while(enumOld.hasMoreElements()){
							String key = (String)enumOld.nextElement();
							Vector vec = (Vector)h.get(key);
							StringBuffer values = new StringBuffer();
							for(int k=0;k<vec.size();k++){
								values.append((String)vec.elementAt(k));
								if(k<vec.size()-1)
									values.append(",");
							}
							boolean showIfNullOrZero = new Boolean( getAttribute(sectiontag, "showIfNullOrZero")).booleanValue();
							boolean hidden = new Boolean( getAttribute(sectiontag, "hidden")).booleanValue();
							section.addRow(new Row( key, key, values.toString(), showIfNullOrZero, hidden));
						}
					}
				}
				details.add(section);
			}

        }
		return details;
    }
    
    public String getAttribute(Node node, String att) {
        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null) {
            Node attribute = attributes.getNamedItem(att);
            if (attribute != null) {
                 return attribute.getNodeValue();
            }
        }
        return null;
    }

    public String getExtension(){
        return extension;
    }
}
