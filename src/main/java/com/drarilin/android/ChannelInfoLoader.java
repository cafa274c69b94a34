/*
 * Fetches the given URL with three-second timeouts and streams the answer through a SAX handler.
 * The handler copies one element's text into a ForceTVChannelInfo created before the request. Any
 * failure is logged and that same object is returned, so callers get a non-null result even then.
 */
package com.drarilin.android;

import com.lanvelor.model.ForceTVChannelInfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import app.util.AppLogger;

/**
 * Reads a channel's state from the P2P proxy's {@code cmd.xml} answer, taking the text of its
 * {@code <download_flowkbps>} element.
 */
public class ChannelInfoLoader {

    /** The channel's state; its fields stay empty when the proxy does not answer. */
    public ForceTVChannelInfo load(String url) {
        ForceTVChannelInfo info = new ForceTVChannelInfo();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            try (InputStream in = connection.getInputStream()) {
                SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
                    private StringBuilder text;

                    @Override
                    public void startElement(String uri, String localName, String qName, Attributes attributes) {
                        // Every element start resets the buffer, so only text directly inside
                        // download_flowkbps is collected, and a nested child start discards it.
                        text = "download_flowkbps".equals(qName) ? new StringBuilder() : null;
                    }

                    @Override
                    public void characters(char[] ch, int start, int length) {
                        if (text != null) {
                            // SAX may deliver an element's text in several chunks, so they are
                            // gathered here.
                            text.append(ch, start, length);
                        }
                    }

                    @Override
                    public void endElement(String uri, String localName, String qName) {
                        if (text != null) {
                            // If the element appears more than once, the last one wins. For
                            // example, " 512 " is stored as "512".
                            info.setDownload_flowkbps(text.toString().trim());
                            text = null;
                        }
                    }
                });
            } finally {
                // Runs whether parsing succeeds or throws, before the outer catch logs the
                // failure.
                connection.disconnect();
            }
        } catch (Exception e) {
            AppLogger.getInstance().error("channel info " + url + ": " + e);
        }
        return info;
    }
}
