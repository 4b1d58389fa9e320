package jstack.notice.ui.parser;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jstack.notice.ui.model.XmlItem;

import org.xmlpull.v1.XmlPullParser;

/**
 * 用Pull方式讀XmlUtils寫的檔案：xmlitems/xmlitem/title,mcad,key,memberId[,level]
 */
public class PullXmlParser implements XmlParser
{
	@Override
	public List<XmlItem> parse(InputStream is) throws Exception
	{
		List<XmlItem> items = new ArrayList<XmlItem>();
		XmlItem item = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			if (eventType == XmlPullParser.START_TAG)
			{
				String name = parser.getName();
				if (name.equals("xmlitem"))
				{
					item = new XmlItem();
					item.setId(items.size());
				}
				else if (item != null)
				{
					if (name.equals("title")) item.setTitle(parser.nextText());
					else if (name.equals("mcad")) item.setMcad(parser.nextText());
					else if (name.equals("key")) item.setKey(parser.nextText());
					else if (name.equals("memberId")) item.setMemberId(parser.nextText());
					else if (name.equals("level")) item.setLevel(Integer.parseInt(parser.nextText()));
				}
			}
			else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("xmlitem"))
			{
				items.add(item);
				item = null;
			}
			eventType = parser.next();
		}
		return items;
	}
}
