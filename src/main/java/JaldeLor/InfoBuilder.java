package JaldeLor;

import java.io.StringReader;
import java.util.Hashtable;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the name/value pairs MetadataBuilder.toXml writes, such as
 * &lt;Root&gt;&lt;Info name="a"&gt;b&lt;/Info&gt;&lt;/Root&gt;, into a Hashtable. The root path is
 * an XPath selecting the elements; elements without a name attribute are skipped.
 */
class InfoBuilder {
  private String rootPath = "/Root/Info";
  private Hashtable result = new Hashtable();

  public void setRootPath(String path) {
    this.rootPath = path;
  }

  /**
   * Adds the pairs found in xml to the result; a later element replaces an earlier one of the
   * same name.
   * @throws IllegalArgumentException if the text is not well-formed XML
   */
  public void parse(String xml) {
    NodeList nodes = select(xml, rootPath);
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof Element) {
        Element e = (Element)nodes.item(i);
        if (e.hasAttribute("name"))
          result.put(e.getAttribute("name"), e.getTextContent());
      }
    }
  }

  public Hashtable getResult() {
    return result;
  }

  /**
   * Parses xml without DTDs or external entities and returns the nodes the XPath selects.
   */
  static NodeList select(String xml, String path) {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      factory.setExpandEntityReferences(false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document doc = builder.parse(new InputSource(new StringReader(xml)));
      return (NodeList)XPathFactory.newInstance().newXPath().evaluate(path, doc, XPathConstants.NODESET);
    } catch (Exception ex) {
      throw new IllegalArgumentException("Could not read metadata XML: " + StringUtils.getMessage(ex), ex);
    }
  }
}
