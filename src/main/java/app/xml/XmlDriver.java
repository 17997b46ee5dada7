package app.xml;

import android.util.Xml;

import com.thoughtworks.xstream.io.naming.NoNameCoder;
import com.thoughtworks.xstream.io.xml.AbstractXppDriver;

import org.xmlpull.v1.XmlPullParser;

/**
 * XStream driver that reads through the platform's XmlPull parser.
 */
public class XmlDriver extends AbstractXppDriver {

    public XmlDriver() {
        super(new NoNameCoder());
    }

    @Override
    protected XmlPullParser createParser() {
        return Xml.newPullParser();
    }
}
