package com.sydara.host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The host's part: Android's SAX parsers report each element's local name by default, which the
 * app's handlers read; the JDK's report it only when namespace aware. Surefire sets this factory as
 * javax.xml.parsers.SAXParserFactory, so that the app parses as on a phone.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        // The default instance, not newInstance(), which would find this class again through the
        // javax.xml.parsers.SAXParserFactory property and recurse.
        SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
        // With namespaces on, the JDK parser fills in each element's local name, as Android's
        // does.
        factory.setNamespaceAware(true);
        return factory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        // No feature is recognized: every parser comes set up by newSAXParser alone.
        throw new SAXNotRecognizedException(name);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        throw new SAXNotRecognizedException(name);
    }
}
