package JaldeLor;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.NodeList;

/**
 * Reads the text of the elements a root path selects (such as /Root/Info) into a list, in
 * document order.
 */
class InfoListBuilder {
  private String rootPath = "/Root/Info";
  private List<String> result = new ArrayList<String>();

  public void setRootPath(String path) {
    this.rootPath = path;
  }

  /**
   * Appends the text of each selected element to the result.
   * @throws IllegalArgumentException if the text is not well-formed XML
   */
  public void parse(String xml) {
    NodeList nodes = InfoBuilder.select(xml, rootPath);
    for (int i = 0; i < nodes.getLength(); i++)
      result.add(nodes.item(i).getTextContent());
  }

  public List<String> getResult() {
    return result;
  }
}
