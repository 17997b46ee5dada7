/*
 * Writes a DOM document out as XML through an identity transform, declaring UTF-8 as the output
 * encoding.
 */
package app.util;

import org.w3c.dom.Document;

import java.io.File;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Writes a DOM document to a file as UTF-8 XML.
 */
public class XmlUtils {

    public static void saveDocument(Document document, String path) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        // An existing file at path is replaced, and errors from creating the transformer or
        // writing propagate to the caller.
        transformer.transform(new DOMSource(document), new StreamResult(new File(path)));
    }
}
