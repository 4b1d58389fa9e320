/*
 * Contract for turning an input stream into a list of XmlItem entries; implementations may throw
 * any exception.
 */
package jstack.notice.ui.parser;

import java.io.InputStream;
import java.util.List;

import jstack.notice.ui.model.XmlItem;

public interface XmlParser
{
	List<XmlItem> parse(InputStream is) throws Exception;
}
